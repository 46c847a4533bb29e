/*
 * Read-only reply to the process-result request. It holds a gateway recommendation under response
 * and a paResStatus under the "3DSecure" key; the annotation is needed because a Java field cannot
 * begin with a digit.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class ProcessResultResponse {
    private Response response;
    @SerializedName("3DSecure")
    private DSecure threeDSecure;

    public Response getResponse() { return response; }
    public DSecure get3DSecure() { return threeDSecure; }

    public static class Response {
        private String gatewayRecommendation;

        public String getGatewayRecommendation() { return gatewayRecommendation; }
    }

    public static class DSecure {
        private String paResStatus;

        public String getPaResStatus() { return paResStatus; }
    }
}
