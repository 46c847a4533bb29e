package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AddPayInitialResponse;

public class OnlinePaymentCallback extends ApiResultCallback<AddPayInitialResponse> {

    public OnlinePaymentCallback(CheckoutPresenter presenter) {
        super(presenter, 59);
    }
}
