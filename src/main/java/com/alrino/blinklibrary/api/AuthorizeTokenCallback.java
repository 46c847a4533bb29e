package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AuthorizeResponse;

public class AuthorizeTokenCallback extends ApiResultCallback<AuthorizeResponse> {

    public AuthorizeTokenCallback(CheckoutPresenter presenter) {
        super(presenter, 54);
    }
}
