/*
 * Tags a SendSmsResponse reply with REQUEST_SEND_SMS and otherwise behaves exactly as
 * ApiResultCallback, overriding nothing.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.utilities.Constant;

// The guest checkout code was sent (42).
public class ConfirmOrderCallback extends ApiResultCallback<SendSmsResponse> {

    public ConfirmOrderCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_SEND_SMS);
    }
}
