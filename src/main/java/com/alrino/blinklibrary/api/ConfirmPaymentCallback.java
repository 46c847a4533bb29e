/*
 * Overrides both result hooks of ApiResultCallback with empty bodies, so the presenter's callback
 * hears nothing from this call whether it succeeds or fails.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.ConfirmOrderResponse;
import com.alrino.blinklibrary.utilities.Constant;

// Card save after a payment: its outcome is not shown (39 would repeat the success dialog, 0 a stray toast).
public class ConfirmPaymentCallback extends ApiResultCallback<ConfirmOrderResponse> {

    /**
     * The tag is still handed to the superclass, although both hooks below discard the result.
     */
    public ConfirmPaymentCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_CONFIRM_ORDER);
    }

    @Override
    protected void onBody(ConfirmOrderResponse body) {
    }

    @Override
    protected void onError(String message) {
    }
}
