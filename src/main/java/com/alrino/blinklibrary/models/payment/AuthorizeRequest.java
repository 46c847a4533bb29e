/*
 * Write-only card authorization body: a 3DSecureId, apiOperation, a SourceOfFunds carrying a
 * token, and an Order with amount and currency.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class AuthorizeRequest {
    /**
     * Java names cannot start with a digit, so this annotation makes Gson use the key 3DSecureId
     * for this field in both directions.
     */
    @SerializedName("3DSecureId")
    private String threeDSecureId;
    private String apiOperation;
    private SourceOfFunds sourceOfFunds;
    private Order order;

    public void set3DSecureId(String threeDSecureId) { this.threeDSecureId = threeDSecureId; }
    public void setApiOperation(String apiOperation) { this.apiOperation = apiOperation; }
    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) { this.sourceOfFunds = sourceOfFunds; }
    public void setOrder(Order order) { this.order = order; }

    public static class SourceOfFunds {
        private String token;

        public void setToken(String token) { this.token = token; }
    }

    public static class Order {
        /**
         * Amount is a string, so its format reaches the output exactly as the caller set it.
         */
        private String amount;
        private String currency;

        public void setAmount(String amount) { this.amount = amount; }
        public void setCurrency(String currency) { this.currency = currency; }
    }
}
