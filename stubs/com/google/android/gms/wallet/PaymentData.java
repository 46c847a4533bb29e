/*
 * Stand-in for com.google.android.gms.wallet.PaymentData (Google Pay is a host service this
 * machine lacks): the payment data JSON that the TPDGooglePay stand-in's sheet puts in its result.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    public static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    public final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }
}
