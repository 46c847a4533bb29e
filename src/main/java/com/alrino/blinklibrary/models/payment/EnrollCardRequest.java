/*
 * Request body for card enrolment: an operation name, a 3-D Secure redirect URL, a source of funds
 * given by a token, and an order amount and currency. It has the same layout as
 * ConfirmDetailRequest except that a token takes the place of the session id. Its nested classes
 * are separate types, though, so instances of the two requests cannot be shared.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class EnrollCardRequest {
    private String apiOperation;
    /**
     * The annotation maps threeDSecure to the JSON key "3DSecure", which no Java field name can
     * spell.
     */
    @SerializedName("3DSecure")
    private DSecure threeDSecure;
    private SourceOfFunds sourceOfFunds;
    private Order order;

    public void setApiOperation(String apiOperation) { this.apiOperation = apiOperation; }
    public void set3DSecure(DSecure threeDSecure) { this.threeDSecure = threeDSecure; }
    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) { this.sourceOfFunds = sourceOfFunds; }
    public void setOrder(Order order) { this.order = order; }

    public static class DSecure {
        private AuthenticationRedirect authenticationRedirect;

        public void setAuthenticationRedirect(AuthenticationRedirect authenticationRedirect) { this.authenticationRedirect = authenticationRedirect; }
    }

    public static class AuthenticationRedirect {
        private String responseUrl;

        public void setResponseUrl(String responseUrl) { this.responseUrl = responseUrl; }
    }

    public static class SourceOfFunds {
        private String token;

        public void setToken(String token) { this.token = token; }
    }

    public static class Order {
        private String amount;
        private String currency;

        public void setAmount(String amount) { this.amount = amount; }
        public void setCurrency(String currency) { this.currency = currency; }
    }
}
