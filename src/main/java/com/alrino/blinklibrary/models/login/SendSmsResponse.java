/*
 * Holds just a status and a msg string, both read-only.
 */
package com.alrino.blinklibrary.models.login;

public class SendSmsResponse {
    private String status;
    private String msg;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
}
