/*
 * Ties ApiResultCallback's UserDetailResponse call to Constant.REQUEST_USER_DETAIL, the id the
 * presenter's listener receives it under.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class ProfileCallback extends ApiResultCallback<UserDetailResponse> {

    public ProfileCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_USER_DETAIL);
    }
}
