/*
 * Mutable order payload built field by field through setters: amounts, tax and charges, delivery
 * and address details, customer, restaurant and branch ids, payment and promo settings, a geofence
 * and a list of OrderDetailsUpload lines. Only token can be read back, so the other values leave
 * the object only through something that reads fields directly, such as a JSON serializer. Nothing
 * checks that all fields are set; unset ones stay null.
 */
package com.alrino.blinklibrary.models.order;

import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import java.util.ArrayList;

public class OrderRequest {
    private String timestamp;
    private String appVersion;
    /**
     * Money values such as these and totalprice, tax, subtotal, actual_subtotal, card_discount,
     * promo_discount and delivery_charges are plain text; no arithmetic ties them together, so
     * nothing here checks that totalprice agrees with its parts.
     */
    private String user_wallet_credit;
    private String user_wallet_to_add;
    private String loyalty_amount;
    private String totalprice;
    private String tax;
    private String fbr_pos_charge_enabled;
    private String fbr_pos_charge_value;
    private String instruction;
    private String user_address;
    private String delivery_eta;
    private String useraddressId;
    private String delivery_charges;
    private String delivery_type;
    /**
     * Coordinates are text; this class neither parses them nor checks their range.
     */
    private String latitude;
    private String longitude;
    private String customer_name;
    private String customer_phone;
    private String subtotal;
    private String restId;
    private String rest_brId;
    private String uniqueCode;
    private String payment_type;
    private String order_type;
    private String status;
    private String preorder_deliveryTime;
    private String taxAmount;
    private String actual_subtotal;
    private String card_discount;
    private String promo_code;
    private String promo_discount;
    /**
     * Holds whatever string the caller gives; the class does not build or check its content.
     */
    private String send_dish_obj;
    private String save_card;
    private String callback_url;
    /**
     * Reuses the nested type from RestaurantGeofenceResponse, so the shape sent here follows that
     * class; the reference is stored as given, not copied.
     */
    private RestaurantGeofenceResponse.Geofence geofence;
    /**
     * Stored by reference, so lines added to the list after setOrderDetails still appear in this
     * request.
     */
    private ArrayList<OrderDetailsUpload> orderDetails;
    /**
     * The only field with a getter, so code can read back the value set here.
     */
    private String token;

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setUser_wallet_credit(String user_wallet_credit) { this.user_wallet_credit = user_wallet_credit; }
    public void setUser_wallet_to_add(String user_wallet_to_add) { this.user_wallet_to_add = user_wallet_to_add; }
    public void setLoyalty_amount(String loyalty_amount) { this.loyalty_amount = loyalty_amount; }
    public void setTotalprice(String totalprice) { this.totalprice = totalprice; }
    public void setTax(String tax) { this.tax = tax; }
    /**
     * Both fbr_pos_charge fields are plain strings passed through unchanged.
     */
    public void setFbr_pos_charge_enabled(String fbr_pos_charge_enabled) { this.fbr_pos_charge_enabled = fbr_pos_charge_enabled; }
    public void setFbr_pos_charge_value(String fbr_pos_charge_value) { this.fbr_pos_charge_value = fbr_pos_charge_value; }
    public void setInstruction(String instruction) { this.instruction = instruction; }
    public void setUser_address(String user_address) { this.user_address = user_address; }
    public void setDelivery_eta(String delivery_eta) { this.delivery_eta = delivery_eta; }
    public void setUseraddressId(String useraddressId) { this.useraddressId = useraddressId; }
    public void setDelivery_charges(String delivery_charges) { this.delivery_charges = delivery_charges; }
    public void setDelivery_type(String delivery_type) { this.delivery_type = delivery_type; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setCustomer_name(String customer_name) { this.customer_name = customer_name; }
    public void setCustomer_phone(String customer_phone) { this.customer_phone = customer_phone; }
    public void setSubtotal(String subtotal) { this.subtotal = subtotal; }
    public void setRestId(String restId) { this.restId = restId; }
    public void setRest_brId(String rest_brId) { this.rest_brId = rest_brId; }
    public void setUniqueCode(String uniqueCode) { this.uniqueCode = uniqueCode; }
    public void setPayment_type(String payment_type) { this.payment_type = payment_type; }
    public void setOrder_type(String order_type) { this.order_type = order_type; }
    public void setStatus(String status) { this.status = status; }
    public void setPreorder_deliveryTime(String preorder_deliveryTime) { this.preorder_deliveryTime = preorder_deliveryTime; }
    public void setTaxAmount(String taxAmount) { this.taxAmount = taxAmount; }
    public void setActual_subtotal(String actual_subtotal) { this.actual_subtotal = actual_subtotal; }
    public void setCard_discount(String card_discount) { this.card_discount = card_discount; }
    public void setPromo_code(String promo_code) { this.promo_code = promo_code; }
    public void setPromo_discount(String promo_discount) { this.promo_discount = promo_discount; }
    public void setSend_dish_obj(String send_dish_obj) { this.send_dish_obj = send_dish_obj; }
    public void setSave_card(String save_card) { this.save_card = save_card; }
    public void setCallback_url(String callback_url) { this.callback_url = callback_url; }
    public void setGeofence(RestaurantGeofenceResponse.Geofence geofence) { this.geofence = geofence; }
    /**
     * A later call replaces the whole reference, dropping the earlier list from this request.
     */
    public void setOrderDetails(ArrayList<OrderDetailsUpload> orderDetails) { this.orderDetails = orderDetails; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    /**
     * One order line with quantity, price, actual_price, dishId, descr, details, apply_commission,
     * is_promo_dish and selectedSubOptionsIds, all as strings and all write-only from Java code.
     * Static nested, so lines exist without a surrounding OrderRequest.
     */
    public static class OrderDetailsUpload {
        /**
         * Quantity is text, so nothing here stops zero, negative or non-numeric counts.
         */
        private String quantity;
        private String apply_commission;
        private String price;
        private String dishId;
        private String descr;
        private String actual_price;
        /**
         * Sub-option ids travel as one string; this class sets no separator or format for it.
         */
        private String selectedSubOptionsIds;
        private String details;
        private String is_promo_dish;

        public void setQuantity(String quantity) { this.quantity = quantity; }
        public void setApply_commission(String apply_commission) { this.apply_commission = apply_commission; }
        public void setPrice(String price) { this.price = price; }
        public void setDishId(String dishId) { this.dishId = dishId; }
        public void setDescr(String descr) { this.descr = descr; }
        public void setActual_price(String actual_price) { this.actual_price = actual_price; }
        public void setSelectedSubOptionsIds(String selectedSubOptionsIds) { this.selectedSubOptionsIds = selectedSubOptionsIds; }
        public void setDetails(String details) { this.details = details; }
        public void setIs_promo_dish(String is_promo_dish) { this.is_promo_dish = is_promo_dish; }
    }
}
