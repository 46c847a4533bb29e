/*
 * Response model for offer banners: a status plus a list of BannerData, each with language, image
 * URL and target strings. TrendingAdapter reuses BannerData for feature banners and reads only
 * img_url.
 */
package com.alrino.blinklibrary.models;

import java.util.ArrayList;

public class SplashOfferResponse {
    private String status;
    private ArrayList<BannerData> data;

    public String getStatus() { return status; }
    public ArrayList<BannerData> getData() { return data; }

    public static class BannerData {
        private String language;
        private String img_url;
        private String target;

        public String getLanguage() { return language; }
        public String getImg_url() { return img_url; }
        public String getTarget() { return target; }
    }
}
