/*
 * Serializable dish record: identity and image, several price fields, stock and delivery settings,
 * option groups, extra images, and per-branch stock and status. The price fields, taxPrice and
 * dish_options can be rewritten by callers; everything else is read-only. Static nested classes
 * hold the branch data and images.
 */
package com.alrino.blinklibrary.models.order;

import java.io.Serializable;
import java.util.ArrayList;

public class Dishes implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String img_url;
    /**
     * All amounts are strings, so any sum or tax step must parse them; nothing here checks their
     * format or keeps them consistent with each other.
     */
    private String price;
    private String discount_price;
    private String base_price;
    private String tax_amount;
    private String taxPrice;
    private String max_stock_allowed;
    private String special_delivery_type;
    private String apply_commission;
    private String isPromoDish;
    private ArrayList<DishOptions> dish_options;
    private ArrayList<DishImages> dish_images;
    /**
     * These nested objects may be null when not filled, so read getDish_branch_stock().getStock()
     * only after a null check.
     */
    private DishBranchStock dish_branch_stock;
    private DishBranchStatus dish_branch_status;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    public String getImg_url() { return img_url; }
    public String getPrice() { return price; }
    /**
     * Each setter replaces one field in place, so a Dishes shared by several lists changes for
     * every holder.
     */
    public void setPrice(String price) { this.price = price; }
    public String getDiscount_price() { return discount_price; }
    public void setDiscount_price(String discount_price) { this.discount_price = discount_price; }
    public String getBase_price() { return base_price; }
    public void setBase_price(String base_price) { this.base_price = base_price; }
    public String getTax_amount() { return tax_amount; }
    public void setTax_amount(String tax_amount) { this.tax_amount = tax_amount; }
    public String getTaxPrice() { return taxPrice; }
    public void setTaxPrice(String taxPrice) { this.taxPrice = taxPrice; }
    public String getMax_stock_allowed() { return max_stock_allowed; }
    public String getSpecial_delivery_type() { return special_delivery_type; }
    public String getApply_commission() { return apply_commission; }
    public String getIsPromoDish() { return isPromoDish; }
    public ArrayList<DishOptions> getDish_options() { return dish_options; }
    /**
     * Stores the list reference without copying it.
     */
    public void setDish_options(ArrayList<DishOptions> dish_options) { this.dish_options = dish_options; }
    public ArrayList<DishImages> getDish_images() { return dish_images; }
    public DishBranchStock getDish_branch_stock() { return dish_branch_stock; }
    public DishBranchStatus getDish_branch_status() { return dish_branch_status; }

    public static class DishImages implements Serializable {
        private String img_url;

        public String getImg_url() { return img_url; }
    }

    /**
     * Stock is a string; converting it is left to callers, and this class gives a null stock no
     * meaning.
     */
    public static class DishBranchStock implements Serializable {
        private String stock;

        public String getStock() { return stock; }
    }

    /**
     * Carries its own status, price, base_price and discount_price, separate from the outer dish's
     * fields; nothing here copies values between the two.
     */
    public static class DishBranchStatus implements Serializable {
        private String status;
        private String price;
        private String base_price;
        private String discount_price;

        public String getStatus() { return status; }
        public String getPrice() { return price; }
        public String getBase_price() { return base_price; }
        public String getDiscount_price() { return discount_price; }
    }
}
