/*
 * Base Retrofit callback for the checkout calls. onResponse and onFailure reduce every outcome to
 * one presenter.deliver call. That call carries either the request id with the body, or
 * REQUEST_FAILED with a user-facing message chosen from the status code or exception. Subclasses
 * change the success or error step by overriding onBody or onError.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.utilities.Constant;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Shared by the ...Callback classes: a 2xx body goes to the presenter as reqId (or the whole Response when
// wholeResponse), anything else as (0, message from Constant).
public class ApiResultCallback<T> implements Callback<T> {

    protected final CheckoutPresenter presenter;
    protected final int reqId;
    /**
     * When true, every HTTP answer, errors included, reaches the presenter as the raw Response, so
     * the receiver must check the status code itself.
     */
    private final boolean wholeResponse;

    public ApiResultCallback(CheckoutPresenter presenter, int reqId) {
        this(presenter, reqId, false);
    }

    public ApiResultCallback(CheckoutPresenter presenter, int reqId, boolean wholeResponse) {
        this.presenter = presenter;
        this.reqId = reqId;
        this.wholeResponse = wholeResponse;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Skips the success test and the error mapping; network failures still go through
        // onFailure and onError.
        if (wholeResponse) {
            presenter.deliver(reqId, response);
        } else if (response.isSuccessful() && response.body() != null) {
            onBody(response.body());
        } else {
            onError(message(response.code()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(message(t));
    }

    /**
     * Subclasses override this to reshape the body; the default delivers it unchanged under reqId.
     */
    protected void onBody(T body) {
        presenter.deliver(reqId, body);
    }

    /**
     * AddressCallback overrides this to keep its own request id.
     */
    protected void onError(String message) {
        presenter.deliver(Constant.REQUEST_FAILED, message);
    }

    /**
     * The specific codes are tested before the >= 500 range. 401 gives UNAUTHORIZED_ERROR, 502
     * gives BAD_GATEWAY and 503 gives SERVER_ERROR. 500 or 504 give SERVICE__ERROR, and 404 or any
     * other code gives SERVICE_ERROR.
     */
    static String message(int code) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return Constant.UNAUTHORIZED_ERROR;
        } else if (code == HttpURLConnection.HTTP_BAD_GATEWAY) {
            return Constant.BAD_GATEWAY;
        } else if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
            return Constant.SERVER_ERROR;
        } else if (code >= 500) {
            return Constant.SERVICE__ERROR;
        }
        return Constant.SERVICE_ERROR;
    }

    /**
     * Order matters here. Timeouts, refused connections, EOFException and MalformedJsonException
     * are all IOExceptions, so they are tested before the general IOException branch. Anything
     * else, such as a runtime error, gives SERVICE_ERROR.
     */
    static String message(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return Constant.SLOW_NETWORK_ERROR;
        } else if (t instanceof ConnectException) {
            return Constant.HOST_ERROR;
        } else if (t instanceof JsonParseException || t instanceof MalformedJsonException || t instanceof EOFException
                || t instanceof IllegalStateException) {
            // the body is not the expected JSON
            return Constant.CONVERSION_ERROR;
        } else if (t instanceof IOException) {
            return Constant.NETWORK_ERROR;
        }
        return Constant.SERVICE_ERROR;
    }
}
