package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.ConfirmDetailResponse;

public class ConfirmDetailCallback extends ApiResultCallback<ConfirmDetailResponse> {

    public ConfirmDetailCallback(CheckoutPresenter presenter) {
        super(presenter, 51);
    }
}
