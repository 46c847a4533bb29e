package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.CardResponse;

public class CardsCallback extends ApiResultCallback<CardResponse> {

    public CardsCallback(CheckoutPresenter presenter) {
        super(presenter, 55);
    }
}
