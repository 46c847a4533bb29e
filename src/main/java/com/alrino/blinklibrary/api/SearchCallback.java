package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.SearchResponse;

public class SearchCallback extends ApiResultCallback<SearchResponse> {

    public SearchCallback(CheckoutPresenter presenter) {
        super(presenter, 11);
    }
}
