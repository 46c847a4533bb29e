package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.UserDetailResponse;

public class ProfileCallback extends ApiResultCallback<UserDetailResponse> {

    public ProfileCallback(CheckoutPresenter presenter) {
        super(presenter, 81);
    }
}
