/*
 * Routes payment-authorization results to the presenter tagged REQUEST_AUTHORIZE_PAYMENT, the same
 * id AuthorizeTokenCallback uses.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AuthorizeResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class AuthorizeCallback extends ApiResultCallback<AuthorizeResponse> {

    public AuthorizeCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_AUTHORIZE_PAYMENT);
    }
}
