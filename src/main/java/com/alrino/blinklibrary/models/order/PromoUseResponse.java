/*
 * Keeps status one level down, so read it as getResponse().getStatus() after checking response for
 * null.
 */
package com.alrino.blinklibrary.models.order;

public class PromoUseResponse {
    private Response response;

    public Response getResponse() { return response; }

    public static class Response {
        private String status;

        public String getStatus() { return status; }
    }
}
