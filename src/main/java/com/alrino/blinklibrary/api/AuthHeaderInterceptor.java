/*
 * Acts as an OkHttp interceptor that stamps one fixed credentials string on every request passing
 * through the client.
 */
package com.alrino.blinklibrary.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

// Sets the Authorization header to the given credentials (replacing the per-call value).
public class AuthHeaderInterceptor implements Interceptor {

    private final String credentials;

    public AuthHeaderInterceptor(String credentials) {
        this.credentials = credentials;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing Authorization value instead of adding a second one. The
        // rebuilt request is the one that continues down the chain.
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
