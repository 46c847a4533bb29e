/*
 * Carries only a status string, null until filled.
 */
package com.alrino.blinklibrary.models.payment;

public class AddPayResponse {
    private String status;

    public String getStatus() { return status; }
}
