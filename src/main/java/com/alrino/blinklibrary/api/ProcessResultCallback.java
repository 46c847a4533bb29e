package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.ProcessResultResponse;

public class ProcessResultCallback extends ApiResultCallback<ProcessResultResponse> {

    public ProcessResultCallback(CheckoutPresenter presenter) {
        super(presenter, 52);
    }
}
