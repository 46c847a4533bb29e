package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.PromoDetailResponse;

public class PromoCallback extends ApiResultCallback<PromoDetailResponse> {

    public PromoCallback(CheckoutPresenter presenter) {
        super(presenter, 40);
    }
}
