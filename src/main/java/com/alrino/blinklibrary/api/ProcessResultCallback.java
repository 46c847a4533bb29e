/*
 * Ties ApiResultCallback's ProcessResultResponse call to Constant.REQUEST_PROCESS_RESULT, the id
 * the presenter's listener receives it under.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.payment.ProcessResultResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class ProcessResultCallback extends ApiResultCallback<ProcessResultResponse> {

    public ProcessResultCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_PROCESS_RESULT);
    }
}
