/*
 * Write-only request body for saving a card. Callers fill fields through the setters and then
 * serialize the object, with the field names, underscores included, as the keys. Any field left
 * unset stays null.
 */
package com.alrino.blinklibrary.models.payment;

public class CardSaveRequest {
    private String token;
    private String brand;
    private String card_num;
    /**
     * fundingMethod is camel-case while card_num and payment_gateway use underscores, so renaming
     * any field changes the key it is sent under.
     */
    private String fundingMethod;
    private String issuer;
    private String type;
    private String expiry;
    private String payment_gateway;

    public void setToken(String token) { this.token = token; }
    public void setBrand(String brand) { this.brand = brand; }
    public void setCard_num(String card_num) { this.card_num = card_num; }
    public void setFundingMethod(String fundingMethod) { this.fundingMethod = fundingMethod; }
    public void setIssuer(String issuer) { this.issuer = issuer; }
    public void setType(String type) { this.type = type; }
    public void setExpiry(String expiry) { this.expiry = expiry; }
    public void setPayment_gateway(String payment_gateway) { this.payment_gateway = payment_gateway; }
}
