/*
 * Response model for delivery coverage. Data groups the cities, a global branch and the
 * restaurant's delivery labels. Each City lists Geofence areas and RestaurantBranch entries, and
 * each Geofence carries its charges, minimum order, maximum delivery time and polygon. Every
 * nested type implements Serializable, so the whole Data tree can be written as one serialized
 * object.
 */
package com.alrino.blinklibrary.models;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestaurantGeofenceResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data implements Serializable {
        private ArrayList<City> cities;
        private GlobalBranch global_branch;
        private RestaurantLabels restaurant;

        public ArrayList<City> getCities() { return cities; }
        public GlobalBranch getGlobal_branch() { return global_branch; }
        public RestaurantLabels getRestaurant() { return restaurant; }
    }

    /**
     * A separate branch group with its own geofence list and one City, kept apart from the
     * per-city list in Data.
     */
    public static class GlobalBranch implements Serializable {
        private ArrayList<Geofence> branch_geofences;
        private City city;

        public ArrayList<Geofence> getBranch_geofences() { return branch_geofences; }
        public City getCity() { return city; }
    }

    public static class RestaurantLabels implements Serializable {
        private String instant_delivery_label;
        private String global_delivery_label;

        public String getInstant_delivery_label() { return instant_delivery_label; }
        public String getGlobal_delivery_label() { return global_delivery_label; }
    }

    public static class City implements Serializable {
        private String name;
        private ArrayList<Geofence> geofences;
        private ArrayList<RestaurantBranch> restaurant_branches;
        private int index;

        public String getName() { return name; }
        public ArrayList<Geofence> getGeofences() { return geofences; }
        public ArrayList<RestaurantBranch> getRestaurant_branches() { return restaurant_branches; }
        public void setIndex(int index) { this.index = index; }
    }

    public static class Geofence implements Serializable {
        private String area_name;
        /**
         * Coordinates, charges, minimum order and delivery time are all kept as strings, so
         * callers must parse them before doing any arithmetic.
         */
        private String lat;
        private String lng;
        private String rest_brId;
        private String geofence_id;
        private String delivery_charges;
        private String min_order;
        private String max_delivery_time;
        /**
         * Polygon vertices in order. getGeoFence treats a null list as having no vertices.
         */
        private ArrayList<Point> geofence;
        private int index;

        public String getArea_name() { return area_name; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getRest_brId() { return rest_brId; }
        public String getGeofence_id() { return geofence_id; }
        public String getDelivery_charges() { return delivery_charges; }
        public String getMin_order() { return min_order; }
        public String getMax_delivery_time() { return max_delivery_time; }
        public void setIndex(int index) { this.index = index; }

        // The polygon is kept as plain points so the Geofence stays Serializable; LatLng is built on demand.
        public List<LatLng> getGeoFence() {
            // Builds a new list on every call, so callers can change it without touching the
            // stored points. For example, three Points give three LatLng in the same order.
            List<LatLng> list = new ArrayList<>();
            if (geofence != null) for (Point p : geofence) list.add(new LatLng(p.lat, p.lng));
            return list;
        }
    }

    /**
     * Fields are public doubles, read directly by getGeoFence without getters.
     */
    public static class Point implements Serializable {
        public double lat;
        public double lng;
    }

    /**
     * The is_dinein and delivery_type values are kept as raw strings and not interpreted here.
     */
    public static class RestaurantBranch implements Serializable {
        private String id;
        private String lat;
        private String lng;
        private String area_name;
        private String is_dinein;
        private String delivery_type;
        private int index;

        public String getId() { return id; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getArea_name() { return area_name; }
        public String getIs_dinein() { return is_dinein; }
        public String getDelivery_type() { return delivery_type; }
        public void setIndex(int index) { this.index = index; }
    }
}
