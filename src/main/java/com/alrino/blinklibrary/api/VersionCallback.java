/*
 * Routes VersionResponse results to a CheckoutPresenter under Constant.REQUEST_VERSION and adds no
 * handling of its own.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.VersionResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class VersionCallback extends ApiResultCallback<VersionResponse> {

    public VersionCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_VERSION);
    }
}
