/*
 * Read-only reply carrying a result string and the token it produced.
 */
package com.alrino.blinklibrary.models.payment;

public class CreateTokenResponse {
    private String result;
    private String token;

    public String getResult() { return result; }
    public String getToken() { return token; }
}
