/*
 * Read-only model of a saved-card list: a status plus Data entries, each holding a token, a card
 * number and a type. Only Data is Serializable, so a single entry can travel through Java
 * serialization without its wrapper.
 */
package com.alrino.blinklibrary.models.payment;

import java.io.Serializable;
import java.util.ArrayList;

public class CardResponse {
    private String status;
    private ArrayList<Data> data;

    public String getStatus() { return status; }
    public ArrayList<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String token;
        private String card_num;
        private String type;

        public String getToken() { return token; }
        public String getCard_num() { return card_num; }
        public String getType() { return type; }
    }
}
