/*
 * Holds status, msg and a Data with the new order's id, totalprice and its Dishes list.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class PlaceOrderResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String id;
        /**
         * totalprice is text kept apart from the dish prices; nothing here recomputes it or checks
         * it against them.
         */
        private String totalprice;
        private ArrayList<Dishes> dishes;

        public String getId() { return id; }
        public String getTotalprice() { return totalprice; }
        public ArrayList<Dishes> getDishes() { return dishes; }
    }
}
