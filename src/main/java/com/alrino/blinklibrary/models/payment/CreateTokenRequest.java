/*
 * Request body that asks for a token from a session id and a source-of-funds type. The caller sets
 * both nested objects before serializing; one left unset stays null.
 */
package com.alrino.blinklibrary.models.payment;

public class CreateTokenRequest {
    private Session session;
    private SourceOfFunds sourceOfFunds;

    public void setSession(Session session) { this.session = session; }
    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) { this.sourceOfFunds = sourceOfFunds; }

    public static class Session {
        private String id;

        public void setId(String id) { this.id = id; }
    }

    public static class SourceOfFunds {
        private String type;

        public void setType(String type) { this.type = type; }
    }
}
