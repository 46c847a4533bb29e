package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.MenuResponse;

public class MenuCallback extends ApiResultCallback<MenuResponse> {

    public MenuCallback(CheckoutPresenter presenter) {
        super(presenter, 60);
    }
}
