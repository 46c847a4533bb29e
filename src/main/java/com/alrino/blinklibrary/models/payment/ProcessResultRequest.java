/*
 * Request body that sends the paRes value under the "3DSecure" key together with an operation
 * name. Attach the DSecure holder through set3DSecure before serializing.
 */
package com.alrino.blinklibrary.models.payment;

import com.google.gson.annotations.SerializedName;

public class ProcessResultRequest {
    private String apiOperation;
    @SerializedName("3DSecure")
    private DSecure threeDSecure;

    public void setApiOperation(String apiOperation) { this.apiOperation = apiOperation; }
    public void set3DSecure(DSecure threeDSecure) { this.threeDSecure = threeDSecure; }

    public static class DSecure {
        private String paRes;

        public void setPaRes(String paRes) { this.paRes = paRes; }
    }
}
