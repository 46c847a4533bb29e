package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.UserDetailResponse;

public class UserDetailCallback extends ApiResultCallback<UserDetailResponse> {

    public UserDetailCallback(CheckoutPresenter presenter) {
        super(presenter, 81);
    }
}
