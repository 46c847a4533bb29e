/*
 * An OkHttp interceptor that passes every request on unchanged and logs it after the response
 * arrives.
 */
package com.alrino.blinklibrary.api;

import android.util.Log;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// Logs each call's method, URL and HTTP code when R.bool.logging is set.
public class LoggingInterceptorHolder implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Logging follows proceed so the HTTP code is known; if proceed throws, the IOException
        // propagates and nothing is logged.
        Response response = chain.proceed(request);
        if (MyApplication.appContext.getResources().getBoolean(R.bool.logging)) {
            Log.d("Api", request.method() + " " + request.url() + " -> " + response.code());
        }
        return response;
    }
}
