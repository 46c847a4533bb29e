package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.login.SendSmsResponse;

// Delivers the whole Response (45): PhoneLoginFragment reads its HTTP code.
public class SendOtpCallback extends ApiResultCallback<SendSmsResponse> {

    public SendOtpCallback(CheckoutPresenter presenter) {
        super(presenter, 45, true);
    }
}
