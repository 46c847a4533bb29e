/*
 * Ties ApiResultCallback's PromoDetailResponse call to Constant.REQUEST_VALIDATE_PROMO, the id the
 * presenter's listener receives it under.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.PromoDetailResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class PromoCallback extends ApiResultCallback<PromoDetailResponse> {

    public PromoCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_VALIDATE_PROMO);
    }
}
