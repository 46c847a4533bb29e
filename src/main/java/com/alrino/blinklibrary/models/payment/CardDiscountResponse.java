/*
 * Read-only model of a card-discount reply: an outer wrapper holds a Response with a status string
 * and a list of Data rows, each describing a discount tied to a card bin. No class here has
 * setters or constructors, so values arrive only through reflection-based deserialization, and
 * each field name must match its incoming key.
 */
package com.alrino.blinklibrary.models.payment;

import java.util.ArrayList;

public class CardDiscountResponse {
    private Response response;

    public Response getResponse() { return response; }

    public static class Response {
        private String status;
        private ArrayList<Data> data;

        public String getStatus() { return status; }
        public ArrayList<Data> getData() { return data; }
    }

    public static class Data {
        /**
         * Amounts and percentages are all kept as strings, so any arithmetic needs parsing first.
         */
        private String bin_num;
        private String bin_type;
        private String min_order_amount;
        private String discount_price;
        private String discount_percent;
        private String max_discount_amount;

        public String getBin_num() { return bin_num; }
        public String getBin_type() { return bin_type; }
        public String getMin_order_amount() { return min_order_amount; }
        public String getDiscount_price() { return discount_price; }
        public String getDiscount_percent() { return discount_percent; }
        public String getMax_discount_amount() { return max_discount_amount; }
    }
}
