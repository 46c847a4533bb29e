/*
 * Wraps a status and one Data describing a promo: code, details, minimum order amount, restaurant
 * scope, promo_type, discount values, a cap and a Dishes list.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class PromoDetailResponse {
    private String status;
    private Data data;

    public String getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private String code;
        private String details;
        private String min_order_amount;
        private String restId;
        /**
         * Excluded restaurant ids arrive as a single string, and no splitting or matching against
         * restId happens here.
         */
        private String excluded_restIds;
        private String promo_type;
        /**
         * A fixed discount_price, a discount_percent and max_discount_amount all exist; this class
         * applies none of them, so choosing and capping by promo_type is left to callers.
         */
        private String discount_price;
        private String discount_percent;
        private String max_discount_amount;
        private ArrayList<Dishes> dishes;

        public String getCode() { return code; }
        public String getDetails() { return details; }
        public String getMin_order_amount() { return min_order_amount; }
        public String getRestId() { return restId; }
        public String getExcluded_restIds() { return excluded_restIds; }
        public String getPromo_type() { return promo_type; }
        public String getDiscount_price() { return discount_price; }
        public String getDiscount_percent() { return discount_percent; }
        public String getMax_discount_amount() { return max_discount_amount; }
        public ArrayList<Dishes> getDishes() { return dishes; }
    }
}
