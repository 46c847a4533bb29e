package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.VersionResponse;

public class VersionCallback extends ApiResultCallback<VersionResponse> {

    public VersionCallback(CheckoutPresenter presenter) {
        super(presenter, -1);
    }
}
