/*
 * Holds status, msg and two nested levels, both fields named data; reaching direct takes
 * getData().getData().getDirect(), and either level may be null.
 */
package com.alrino.blinklibrary.models.payment;

public class AddPayInitialResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private Page data;

        public Page getData() { return data; }
    }

    public static class Page {
        private String direct;

        public String getDirect() { return direct; }
    }
}
