/*
 * Routes token authorization results under REQUEST_AUTHORIZE_PAYMENT, so the presenter's callback
 * cannot tell them from AuthorizeCallback's results by id alone.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AuthorizeResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class AuthorizeTokenCallback extends ApiResultCallback<AuthorizeResponse> {

    public AuthorizeTokenCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_AUTHORIZE_PAYMENT);
    }
}
