package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AuthorizeResponse;

public class AuthorizeCallback extends ApiResultCallback<AuthorizeResponse> {

    public AuthorizeCallback(CheckoutPresenter presenter) {
        super(presenter, 54);
    }
}
