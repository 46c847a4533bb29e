/*
 * Thin wrapper that passes sendResult and detach straight to the framework result; detach lets the
 * items be sent after onLoadChildren has returned.
 */
package com.alrino.blinklibrary.api;

import android.service.media.MediaBrowserService;

/** Hands a result on to the framework's MediaBrowserService.Result it wraps. */
public class ResultAdapter<T> {
    public final MediaBrowserService.Result<T> result;

    public ResultAdapter(MediaBrowserService.Result<T> result) {
        this.result = result;
    }

    public void sendResult(T value) {
        result.sendResult(value);
    }

    public void detach() {
        result.detach();
    }
}
