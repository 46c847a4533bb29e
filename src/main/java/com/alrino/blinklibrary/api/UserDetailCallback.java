/*
 * Delivers UserDetailResponse results to a CheckoutPresenter under Constant.REQUEST_USER_DETAIL,
 * using ApiResultCallback's two-argument constructor.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class UserDetailCallback extends ApiResultCallback<UserDetailResponse> {

    public UserDetailCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_USER_DETAIL);
    }
}
