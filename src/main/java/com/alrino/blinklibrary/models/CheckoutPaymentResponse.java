/*
 * Read-only response model exposing only a status string.
 */
package com.alrino.blinklibrary.models;

public class CheckoutPaymentResponse {
    private String status;

    public String getStatus() { return status; }
}
