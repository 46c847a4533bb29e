/*
 * Read-only reply to the confirm step. It holds a gateway recommendation string under response,
 * and HTML body content under "3DSecure", reached through DSecure, AuthenticationRedirect and
 * Simple. Any level can be absent from the reply, so each getter in that chain can return null.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class ConfirmDetailResponse {
    @SerializedName("3DSecure")
    private DSecure threeDSecure;
    private Response response;

    public DSecure get3DSecure() { return threeDSecure; }
    public Response getResponse() { return response; }

    public static class DSecure {
        private AuthenticationRedirect authenticationRedirect;

        public AuthenticationRedirect getAuthenticationRedirect() { return authenticationRedirect; }
    }

    public static class AuthenticationRedirect {
        private Simple simple;

        public Simple getSimple() { return simple; }
    }

    public static class Simple {
        private String htmlBodyContent;

        public String getHtmlBodyContent() { return htmlBodyContent; }
    }

    public static class Response {
        private String gatewayRecommendation;

        public String getGatewayRecommendation() { return gatewayRecommendation; }
    }
}
