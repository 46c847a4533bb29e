/*
 * Tags a ConfirmDetailResponse reply with REQUEST_CONFIRM_DETAIL and leaves all handling to
 * ApiResultCallback.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.ConfirmDetailResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class ConfirmDetailCallback extends ApiResultCallback<ConfirmDetailResponse> {

    public ConfirmDetailCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_CONFIRM_DETAIL);
    }
}
