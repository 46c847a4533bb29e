/*
 * Read-only response model for adding a favourite dish: status and message strings plus a Data
 * holding an id.
 */
package com.alrino.blinklibrary.models;

public class AddFavouriteDishResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String id;

        public String getId() { return id; }
    }
}
