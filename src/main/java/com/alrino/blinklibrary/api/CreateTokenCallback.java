package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.CreateTokenResponse;

public class CreateTokenCallback extends ApiResultCallback<CreateTokenResponse> {

    public CreateTokenCallback(CheckoutPresenter presenter) {
        super(presenter, 53);
    }
}
