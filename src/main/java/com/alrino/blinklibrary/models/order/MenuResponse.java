/*
 * Wraps a status and a list of menu Data entries, each with a name, image, weekday strings,
 * opening and closing times and its AllSection list. Dishes are reached through Data, then
 * AllSection, then AllSubSection, then Dishes.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class MenuResponse {
    private String status;
    private ArrayList<Data> data;

    public String getStatus() { return status; }
    public ArrayList<Data> getData() { return data; }

    public static class Data {
        private String name;
        private String img_url;
        /**
         * Weekday and opening or closing values are kept as strings; no time comparison happens
         * here.
         */
        private String sun;
        private String mon;
        private String tues;
        private String wed;
        private String thurs;
        private String fri;
        private String sat;
        private String openingtime;
        private String closingtime;
        private ArrayList<AllSection> all_section;

        public String getName() { return name; }
        public String getImg_url() { return img_url; }
        public String getSun() { return sun; }
        public String getMon() { return mon; }
        public String getTues() { return tues; }
        public String getWed() { return wed; }
        public String getThurs() { return thurs; }
        public String getFri() { return fri; }
        public String getSat() { return sat; }
        public String getOpeningtime() { return openingtime; }
        public String getClosingtime() { return closingtime; }
        public ArrayList<AllSection> getAll_section() { return all_section; }
        /**
         * Replaces the section list reference; since getAll_section returns the stored list
         * itself, no copy is made in either direction.
         */
        public void setAll_section(ArrayList<AllSection> all_section) { this.all_section = all_section; }
    }
}
