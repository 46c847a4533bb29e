/*
 * Write-only authorization body like AuthorizeRequest, but its SourceOfFunds carries a type
 * instead of a token, and a Session with an id is added.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class AuthorizeWithoutTokenRequest {
    /**
     * The annotation gives Gson the key 3DSecureId, which no Java field name can spell because it
     * starts with a digit.
     */
    @SerializedName("3DSecureId")
    private String threeDSecureId;
    private String apiOperation;
    private SourceOfFunds sourceOfFunds;
    private Session session;
    private Order order;

    public void set3DSecureId(String threeDSecureId) { this.threeDSecureId = threeDSecureId; }
    public void setApiOperation(String apiOperation) { this.apiOperation = apiOperation; }
    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) { this.sourceOfFunds = sourceOfFunds; }
    public void setSession(Session session) { this.session = session; }
    public void setOrder(Order order) { this.order = order; }

    public static class SourceOfFunds {
        private String type;

        public void setType(String type) { this.type = type; }
    }

    public static class Session {
        private String id;

        public void setId(String id) { this.id = id; }
    }

    /**
     * A separate class from AuthorizeRequest.Order with the same fields, so the two types are not
     * interchangeable.
     */
    public static class Order {
        private String amount;
        private String currency;

        public void setAmount(String amount) { this.amount = amount; }
        public void setCurrency(String currency) { this.currency = currency; }
    }
}
