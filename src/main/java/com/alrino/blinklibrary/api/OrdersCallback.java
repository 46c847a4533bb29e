package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.OrderResponse;

public class OrdersCallback extends ApiResultCallback<OrderResponse> {

    public OrdersCallback(CheckoutPresenter presenter) {
        super(presenter, 16);
    }
}
