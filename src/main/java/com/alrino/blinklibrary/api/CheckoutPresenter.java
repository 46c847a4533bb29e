package com.alrino.blinklibrary.api;

import android.os.Handler;
import android.os.Looper;

import com.alrino.blinklibrary.models.TpDirectRequest;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Runs the app's API calls and hands each result to callback on the main thread as (reqId, response);
// reqId 0 carries an error message.
public class CheckoutPresenter {

    public interface ApiCallback {
        void onApiResponse(int reqId, Object response);
    }

    public ApiCallback callback;

    // for calls whose outcome nobody shows (registerToken, reportOrderError)
    private static final Callback<ResponseBody> IGNORE = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    void deliver(final int reqId, final Object response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onApiResponse(reqId, response);
            }
        });
    }

    public void getRestaurant(int restId, int branchId) {
        ApiService s = ApiClient.getApiService();
        s.getRestaurant(Utility.getAuthentication(s.getRestaurant("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, 22));
    }

    public void getMenu(String restaurantId, String branchId) {
        ApiService s = ApiClient.getApiService();
        s.getMenu(Utility.getAuthentication(s.getMenu("", restaurantId, branchId).request()), restaurantId, branchId)
                .enqueue(new MenuCallback(this));
    }

    public void getOffers(String location, int restId, int branchId) {
        ApiService s = ApiClient.getApiService();
        s.getOffers(Utility.getAuthentication(s.getOffers("", location, restId, branchId).request()), location, restId, branchId)
                .enqueue(new ApiResultCallback<>(this, 47));
    }

    public void getFavouriteDishes(int restId, int branchId) {
        ApiService s = ApiClient.getApiService();
        s.getFavouriteDishes(Utility.getAuthentication(s.getFavouriteDishes("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, 74));
    }

    public void addFavouriteDish(String dishId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("dishId", dishId);
        ApiService s = ApiClient.getApiService();
        s.addFavouriteDish(Utility.getAuthentication(s.addFavouriteDish("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 75));
    }

    public void removeFavouriteDish(String dishId) {
        ApiService s = ApiClient.getApiService();
        s.removeFavouriteDish(Utility.getAuthentication(s.removeFavouriteDish("", dishId).request()), dishId)
                .enqueue(new ApiResultCallback<>(this, 76));
    }

    public void registerToken(String restId, String cityName, String deviceType, String language, String fcmToken) {
        HashMap<String, String> body = new HashMap<>();
        body.put("restId", restId);
        body.put("cityName", cityName);
        body.put("deviceType", deviceType);
        body.put("language", language);
        body.put("token", fcmToken);
        ApiService s = ApiClient.getApiService();
        s.registerToken(Utility.getAuthentication(s.registerToken("", body).request()), body).enqueue(IGNORE);
    }

    // type "0" SMS, "1" call; delivers the whole Response (46) so the caller can read its code
    public void requestOtp(String number, String type) {
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("type", type);
        ApiService s = ApiClient.getApiService();
        s.sendOtp(Utility.getAuthentication(s.sendOtp("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 46, true));
    }

    // guest checkout code
    public void sendVerificationCode(String number, String type) {
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("type", type);
        ApiRequest s = ApiClient.getApi();
        s.sendSms(Utility.getAuthentication(s.sendSms("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 43));
    }

    public void payWithTapPay(TpDirectRequest request, String orderId) {
        ApiService s = ApiClient.getApiService();
        s.payWithTapPay(Utility.getAuthentication(s.payWithTapPay("", orderId, request).request()), orderId, request)
                .enqueue(new ApiResultCallback<>(this, 80));
    }

    public void confirmPayment(String orderId, String txnId, String log) {
        confirmPaymentWithToken(orderId, null, txnId, log);
    }

    // guestToken: the token of a guest order, null for a logged-in user
    public void confirmPaymentWithToken(String orderId, String guestToken, String txnId, String log) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("txnId", txnId);
        body.put("log", log);
        if (guestToken != null) {
            body.put("token", guestToken);
        }
        ApiService s = ApiClient.getApiService();
        s.confirmPayment(Utility.getAuthentication(s.confirmPayment("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 39));
    }

    public void confirmCardPayment(String orderId, String token, String cardNumber, String receipt, String log) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("token", token);
        body.put("cardNumber", cardNumber);
        body.put("receipt", receipt);
        body.put("log", log);
        ApiService s = ApiClient.getApiService();
        s.confirmCardPayment(Utility.getAuthentication(s.confirmCardPayment("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 39));
    }

    public void reportOrderError(String orderId, String message) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("message", message);
        ApiService s = ApiClient.getApiService();
        s.reportOrderError(Utility.getAuthentication(s.reportOrderError("", body).request()), body).enqueue(IGNORE);
    }
}
