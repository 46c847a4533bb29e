/*
 * Hands out lazily built Retrofit interfaces, each cached in a static field. The app backend and
 * the checkout API share one base URL, and the card gateway has its own. All builds share the same
 * client setup, and reset() drops every cached interface so the next call builds them again.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // When set (tests), this replaces the api_base_url resource; call reset() after changing it.
    public static String baseUrl;
    // Built by CartFragment2 on first use (basic auth, long timeouts).
    public static ApiRequest onlinePaymentApi;

    private static ApiService apiService;
    private static ApiRequest api;
    private static ApiRequest paymentApi;

    /**
     * baseUrl wins when set; otherwise the api_base_url resource is read through
     * MyApplication.appContext.
     */
    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : MyApplication.appContext.getString(R.string.api_base_url);
    }

    /**
     * synchronized so two threads calling at once get the same instance instead of each building
     * one.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = build(getBaseUrl()).create(ApiService.class);
        }
        return apiService;
    }

    public static synchronized ApiRequest getApi() {
        if (api == null) {
            api = build(getBaseUrl()).create(ApiRequest.class);
        }
        return api;
    }

    public static synchronized ApiRequest getPaymentApi() {
        if (paymentApi == null) {
            paymentApi = build(MyApplication.appContext.getString(R.string.payment_base_url)).create(ApiRequest.class);
        }
        return paymentApi;
    }

    /**
     * Clears every cached interface so the next getter builds with the current baseUrl.
     */
    public static synchronized void reset() {
        apiService = null;
        api = null;
        paymentApi = null;
        onlinePaymentApi = null;
    }

    /**
     * Retrofit requires the URL to end in "/" and throws IllegalArgumentException otherwise. With
     * the logging flag on, headers and full bodies of every request and response are logged.
     */
    private static Retrofit build(String url) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (MyApplication.appContext.getResources().getBoolean(R.bool.logging)) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(logging);
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
