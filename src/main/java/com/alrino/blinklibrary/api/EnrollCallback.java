package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.ConfirmDetailResponse;

public class EnrollCallback extends ApiResultCallback<ConfirmDetailResponse> {

    public EnrollCallback(CheckoutPresenter presenter) {
        super(presenter, 51);
    }
}
