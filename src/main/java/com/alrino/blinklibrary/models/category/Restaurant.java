/*
 * Serializable restaurant settings with its list of RestaurantBranches, tax, currency symbol and
 * several feature switches kept as strings. Only payment_gateway has a setter; every other field
 * is read-only once filled.
 */
package com.alrino.blinklibrary.models.category;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * RestaurantBranches, its Place and its timings all implement Serializable too, so the whole
 * object graph can pass through Java serialization.
 */
public class Restaurant implements Serializable {
    private String id;
    private ArrayList<RestaurantBranches> restaurant_branches;
    private String tax;
    private String currency_symbol;
    /**
     * These switches are text rather than boolean; the class fixes no value meaning enabled, so
     * comparisons live with callers.
     */
    private String em_wallet_supported;
    private String loyalty_status;
    private String loyalty_percentage;
    private String promo_accepting;
    private String is_stock_enable;
    private String is_return_enabled;
    private String payment_gateway;
    private String global_branch_id;
    private String instant_delivery_label;
    private String global_delivery_label;

    public String getId() { return id; }
    public ArrayList<RestaurantBranches> getRestaurant_branches() { return restaurant_branches; }
    public String getTax() { return tax; }
    public String getCurrency_symbol() { return currency_symbol; }
    public String getEm_wallet_supported() { return em_wallet_supported; }
    public String getLoyalty_status() { return loyalty_status; }
    public String getLoyalty_percentage() { return loyalty_percentage; }
    public String getPromo_accepting() { return promo_accepting; }
    public String getIs_stock_enable() { return is_stock_enable; }
    public String getIs_return_enabled() { return is_return_enabled; }
    public String getPayment_gateway() { return payment_gateway; }
    /**
     * Overwrites the value in place, so every holder of this same instance sees the new gateway.
     */
    public void setPayment_gateway(String payment_gateway) { this.payment_gateway = payment_gateway; }
    public String getGlobal_branch_id() { return global_branch_id; }
    public String getInstant_delivery_label() { return instant_delivery_label; }
    public String getGlobal_delivery_label() { return global_delivery_label; }
}
