/*
 * Holds status, msg and a Data whose only field is token; reach it through getData().getToken(),
 * checking Data for null first.
 */
package com.alrino.blinklibrary.models;

public class VerifyOtpResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String token;

        public String getToken() { return token; }
    }
}
