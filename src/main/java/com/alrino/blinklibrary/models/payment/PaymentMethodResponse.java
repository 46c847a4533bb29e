/*
 * Read-only reply listing payment methods as integer codes, nested as response, then data, then
 * paymentMethods. Each level is null when its key is missing from the reply.
 */
package com.alrino.blinklibrary.models.payment;

import java.util.ArrayList;

public class PaymentMethodResponse {
    private Response response;

    public Response getResponse() { return response; }

    public static class Response {
        private String status;
        private Data data;

        public String getStatus() { return status; }
        public Data getData() { return data; }
    }

    public static class Data {
        private ArrayList<Integer> paymentMethods;

        public ArrayList<Integer> getPaymentMethods() { return paymentMethods; }
    }
}
