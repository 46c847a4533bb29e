package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.PlaceOrderResponse;

// 38 = order placed; 34 = refused with refreshed dishes (body status "409").
public class OrderResponseCallback extends ApiResultCallback<PlaceOrderResponse> {

    public OrderResponseCallback(CheckoutPresenter presenter) {
        super(presenter, 38);
    }

    @Override
    protected void onBody(PlaceOrderResponse body) {
        presenter.deliver("409".equals(body.getStatus()) ? 34 : 38, body);
    }
}
