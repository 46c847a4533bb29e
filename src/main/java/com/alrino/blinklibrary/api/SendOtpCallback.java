/*
 * Binds the login SMS request to a CheckoutPresenter through ApiResultCallback, adding nothing
 * beyond the constructor arguments it passes up.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.utilities.Constant;

// Delivers the whole Response (45): PhoneLoginFragment reads its HTTP code.
public class SendOtpCallback extends ApiResultCallback<SendSmsResponse> {

    public SendOtpCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_SEND_LOGIN_SMS, true);
    }
}
