/*
 * Ties ApiResultCallback's SearchResponse call to Constant.REQUEST_SEARCH, the id the presenter's
 * listener receives it under.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.SearchResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class SearchCallback extends ApiResultCallback<SearchResponse> {

    public SearchCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_SEARCH);
    }
}
