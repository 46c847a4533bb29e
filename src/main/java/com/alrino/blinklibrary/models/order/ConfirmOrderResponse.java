/*
 * Carries only a status string, null until filled.
 */
package com.alrino.blinklibrary.models.order;

public class ConfirmOrderResponse {
    private String status;

    public String getStatus() { return status; }
}
