/*
 * Placed-order callback whose onBody picks the request id from the body's status, so one request
 * can reach the presenter under either of two ids.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.PlaceOrderResponse;
import com.alrino.blinklibrary.utilities.Constant;

// 38 = order placed; 34 = refused with refreshed dishes (body status "409").
public class OrderResponseCallback extends ApiResultCallback<PlaceOrderResponse> {

    public OrderResponseCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_PLACE_ORDER);
    }

    @Override
    protected void onBody(PlaceOrderResponse body) {
        // Comparing from the literal means a null status takes the placed path instead of failing.
        presenter.deliver("409".equals(body.getStatus()) ? Constant.REQUEST_DISH_REFETCH : Constant.REQUEST_PLACE_ORDER, body);
    }
}
