/*
 * Routes the saved-card list response to the presenter under REQUEST_CARD_LIST.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class CardsCallback extends ApiResultCallback<CardResponse> {

    public CardsCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_CARD_LIST);
    }
}
