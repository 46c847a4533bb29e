/*
 * Serializable choice within a DishOptions group, with an id, a name and price, discount_price and
 * taxPrice strings that callers may overwrite.
 */
package com.alrino.blinklibrary.models.order;

import java.io.Serializable;

public class DishSubOptions implements Serializable {
    private String id;
    private String name;
    /**
     * Amounts are text with no parsing or rounding here, so whatever format a setter receives is
     * kept exactly as given.
     */
    private String price;
    private String discount_price;
    private String taxPrice;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getDiscount_price() { return discount_price; }
    public void setDiscount_price(String discount_price) { this.discount_price = discount_price; }
    public String getTaxPrice() { return taxPrice; }
    public void setTaxPrice(String taxPrice) { this.taxPrice = taxPrice; }
}
