/*
 * Ties ApiResultCallback's MenuResponse call to Constant.REQUEST_ALL_MENU, the id the presenter's
 * listener receives it under.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class MenuCallback extends ApiResultCallback<MenuResponse> {

    public MenuCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_ALL_MENU);
    }
}
