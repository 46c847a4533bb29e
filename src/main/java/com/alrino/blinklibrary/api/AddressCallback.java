package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.address.GetAddressResponse;

// A failed fetch is delivered as (14, null): CartFragment2 then offers the manual choice.
public class AddressCallback extends ApiResultCallback<GetAddressResponse> {

    public AddressCallback(CheckoutPresenter presenter) {
        super(presenter, 14);
    }

    @Override
    protected void onError(String message) {
        presenter.deliver(14, null);
    }
}
