/*
 * Its static instance field lets one holder be reached from anywhere, and PaymentSdkCallback calls
 * its listener with each payment result.
 */
package com.alrino.blinklibrary.api;

// Shared holder for the payment SDK result: listener is the screen that started the payment.
public class PaymentSdkHolder {

    public static PaymentSdkHolder instance;

    public PaymentSdkListener listener;

    public interface PaymentSdkListener {
        void onPaymentResult(String response, String transactionId, boolean success, int payType);
    }
}
