/*
 * Serializable branch record: lat/lng, address parts, tax and charge settings, ordering switches
 * and a list of RestaurantBranchTimings. All members are read-only strings except the float
 * delivery_charges_threshold and the Place objects for area, city and state.
 */
package com.alrino.blinklibrary.models.category;

import java.io.Serializable;
import java.util.ArrayList;

public class RestaurantBranches implements Serializable {
    private String id;
    /**
     * Coordinates stay as text; converting them to numbers is up to callers.
     */
    private String lat;
    private String lng;
    private String disclaimer;
    private String tax_percentage;
    private String tax_percentage_online;
    /**
     * A primitive float, so if never set it reads 0.0 rather than null, and a missing threshold
     * cannot be told apart from a zero one.
     */
    private float delivery_charges_threshold;
    private String pay_type;
    private String fbr_pos_charge_enabled;
    private String fbr_pos_charge_value;
    private String houseNum;
    private String street;
    /**
     * Each is an object holding only a name, so reading a city name takes getCity().getName() with
     * a null check on the Place first.
     */
    private Place area;
    private Place city;
    private Place state;
    /**
     * These switches and the preorder hour bounds are strings; no parsing or range check happens
     * here, so min_preorder_hrs may exceed max_preorder_hrs without complaint.
     */
    private String isAsapOnly;
    private String isPreOrderOnly;
    private String isdelivery;
    private String isTemporaryClosed;
    private String min_preorder_hrs;
    private String max_preorder_hrs;
    private String order_prep_time_in_min;
    private ArrayList<RestaurantBranchTimings> restaurant_branch_timings;

    public String getId() { return id; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getDisclaimer() { return disclaimer; }
    public String getTax_percentage() { return tax_percentage; }
    public String getTax_percentage_online() { return tax_percentage_online; }
    public float getDelivery_charges_threshold() { return delivery_charges_threshold; }
    public String getPay_type() { return pay_type; }
    public String getFbr_pos_charge_enabled() { return fbr_pos_charge_enabled; }
    public String getFbr_pos_charge_value() { return fbr_pos_charge_value; }
    public String getHouseNum() { return houseNum; }
    public String getStreet() { return street; }
    public Place getArea() { return area; }
    public Place getCity() { return city; }
    public Place getState() { return state; }
    public String getIsAsapOnly() { return isAsapOnly; }
    public String getIsPreOrderOnly() { return isPreOrderOnly; }
    public String getIsdelivery() { return isdelivery; }
    public String getIsTemporaryClosed() { return isTemporaryClosed; }
    public String getMin_preorder_hrs() { return min_preorder_hrs; }
    public String getMax_preorder_hrs() { return max_preorder_hrs; }
    public String getOrder_prep_time_in_min() { return order_prep_time_in_min; }
    public ArrayList<RestaurantBranchTimings> getRestaurant_branch_timings() { return restaurant_branch_timings; }

    /**
     * Static nested, so it serializes without a hidden reference to an enclosing
     * RestaurantBranches.
     */
    public static class Place implements Serializable {
        private String name;

        public String getName() { return name; }
    }
}
