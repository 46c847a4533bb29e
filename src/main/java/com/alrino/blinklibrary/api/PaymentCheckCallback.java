/*
 * Ties ApiResultCallback's VerifyOtpResponse call to Constant.REQUEST_VERIFY_OTP, the id the
 * presenter's listener sees with the answer.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.VerifyOtpResponse;
import com.alrino.blinklibrary.utilities.Constant;

// The guest checkout code was checked (44).
public class PaymentCheckCallback extends ApiResultCallback<VerifyOtpResponse> {

    public PaymentCheckCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_VERIFY_OTP);
    }
}
