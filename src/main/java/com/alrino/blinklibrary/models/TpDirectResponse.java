/*
 * Read-only holder of status, msg and bank_transaction_id strings; nothing here assigns them, so
 * any value never filled in stays null.
 */
package com.alrino.blinklibrary.models;

public class TpDirectResponse {
    private String status;
    private String msg;
    private String bank_transaction_id;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public String getBank_transaction_id() { return bank_transaction_id; }
}
