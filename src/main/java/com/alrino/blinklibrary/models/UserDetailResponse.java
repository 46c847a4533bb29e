/*
 * Wraps a status and one Data carrying wallet_balance as text and a loyalty_points list; getData
 * returns null when no data was filled in.
 */
package com.alrino.blinklibrary.models;

import java.util.List;

public class UserDetailResponse {
    private String status;
    private Data data;

    public String getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private String wallet_balance;
        private List<LoyalityPoints> loyalty_points;

        public String getWallet_balance() { return wallet_balance; }
        public List<LoyalityPoints> getLoyalty_points() { return loyalty_points; }
    }
}
