/*
 * Runs when the CCAvenue SDK's shared CustomModel changes state, reading that state and counting
 * it a success only when it matches PaymentOptions.SUCCESS, ignoring case. A failure is first
 * reported against the fragment's orderId through its checkout presenter. Every state, success or
 * not, then goes to holder.listener, so that listener must be set before the payment starts.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.utilities.Constant;

import mumbai.dev.sdkdubai.CustomModel;
import mumbai.dev.sdkdubai.PaymentOptions;

// CCAvenue's state change: anything but success is reported against the order; the result goes to the holder's screen.
// CCAvenue sends its own result to the server through the merchant's redirect URL, so on the app's side it is final
// like the web pages' results and takes their path (HBL's type).
public class PaymentSdkCallback implements CustomModel.OnCustomStateListener {

    private final PaymentSdkHolder holder;
    private final CartFragment2 fragment;

    public PaymentSdkCallback(PaymentSdkHolder holder, CartFragment2 fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void stateChanged() {
        String state = CustomModel.getInstance().getState();
        boolean success = PaymentOptions.SUCCESS.equalsIgnoreCase(state);
        if (!success)
            fragment.checkoutPresenter.reportOrderError(fragment.orderId, "CCAvenue: " + state);
        holder.listener.onPaymentResult(state, "", success, Constant.HBL_PAY);
    }
}
