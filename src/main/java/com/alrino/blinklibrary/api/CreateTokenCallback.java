/*
 * Tags a CreateTokenResponse reply with REQUEST_CREATE_TOKEN and leaves all handling to
 * ApiResultCallback.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.CreateTokenResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class CreateTokenCallback extends ApiResultCallback<CreateTokenResponse> {

    public CreateTokenCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_CREATE_TOKEN);
    }
}
