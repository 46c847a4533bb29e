/*
 * Read-only wrapper of a status and a list of titled groups, each holding dishes and feature
 * banners; only a group's dish list can be replaced afterwards.
 */
package com.alrino.blinklibrary.models;

import com.alrino.blinklibrary.models.order.Dishes;
import java.util.ArrayList;

public class TrendingResponse {
    private String status;
    private ArrayList<Data> data;

    public String getStatus() { return status; }
    public ArrayList<Data> getData() { return data; }

    public static class Data {
        private String title;
        private ArrayList<Dishes> dishes;
        private ArrayList<SplashOfferResponse.BannerData> home_feature_banner;

        public String getTitle() { return title; }
        public ArrayList<Dishes> getDishes() { return dishes; }
        /**
         * Replaces the list reference, not its contents; getDishes then returns that same list
         * object to every caller, so edits through one holder show in all.
         */
        public void setDishes(ArrayList<Dishes> dishes) { this.dishes = dishes; }
        public ArrayList<SplashOfferResponse.BannerData> getHome_feature_banner() { return home_feature_banner; }
    }
}
