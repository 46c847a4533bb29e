/*
 * Routes TrendingResponse results to a CheckoutPresenter, passing 82 where other callbacks pass a
 * Constant request value.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.TrendingResponse;

public class TrendingCallback extends ApiResultCallback<TrendingResponse> {

    public TrendingCallback(CheckoutPresenter presenter) {
        super(presenter, 82);
    }
}
