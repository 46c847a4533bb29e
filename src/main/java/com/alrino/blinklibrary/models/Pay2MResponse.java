/*
 * Read-only model holding responsecode and tranid, both kept as strings.
 */
package com.alrino.blinklibrary.models;

public class Pay2MResponse {
    private String responsecode;
    private String tranid;

    public String getResponsecode() { return responsecode; }
    public String getTranid() { return tranid; }
}
