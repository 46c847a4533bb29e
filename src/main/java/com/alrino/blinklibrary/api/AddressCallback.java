/*
 * Callback for the address-list fetch; a good body reaches the presenter under REQUEST_GET_ADDRESS
 * through the base class.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.address.GetAddressResponse;
import com.alrino.blinklibrary.utilities.Constant;

// A failed fetch is delivered as (14, null): CartFragment2 then offers the manual choice.
public class AddressCallback extends ApiResultCallback<GetAddressResponse> {

    public AddressCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_GET_ADDRESS);
    }

    /**
     * Replaces the base error path, which would deliver REQUEST_FAILED with a message. The
     * listening screen gets its own request id with no body instead.
     */
    @Override
    protected void onError(String message) {
        presenter.deliver(Constant.REQUEST_GET_ADDRESS, null);
    }
}
