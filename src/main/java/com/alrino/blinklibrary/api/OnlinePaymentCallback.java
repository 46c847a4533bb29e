/*
 * Ties ApiResultCallback's AddPayInitialResponse call to Constant.REQUEST_ADD_PAY_URL, the id by
 * which the presenter's listener tells this answer apart.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.AddPayInitialResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class OnlinePaymentCallback extends ApiResultCallback<AddPayInitialResponse> {

    public OnlinePaymentCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_ADD_PAY_URL);
    }
}
