/*
 * Ties ApiResultCallback's OrderResponse call to Constant.REQUEST_ORDER_LIST, the id used by the
 * order list screen's presenter.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.OrderResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class OrdersCallback extends ApiResultCallback<OrderResponse> {

    public OrdersCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_ORDER_LIST);
    }
}
