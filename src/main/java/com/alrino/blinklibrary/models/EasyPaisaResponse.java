/*
 * Read-only EasyPaisa payment result with transaction status, id and payment response, all
 * strings. toString lists all three by name.
 */
package com.alrino.blinklibrary.models;

public class EasyPaisaResponse {
    private String transactionStatus;
    private String transactionId;
    private String paymentResponse;

    public String getTransactionStatus() { return transactionStatus; }
    public String getTransactionId() { return transactionId; }
    public String getPaymentResponse() { return paymentResponse; }

    @Override
    public String toString() { return "EasyPaisaResponse{transactionStatus=" + transactionStatus + ", transactionId=" + transactionId + ", paymentResponse=" + paymentResponse + "}"; }
}
