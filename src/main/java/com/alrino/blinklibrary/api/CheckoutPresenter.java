package com.alrino.blinklibrary.api;

import android.os.Handler;
import android.os.Looper;

import com.alrino.blinklibrary.models.TpDirectRequest;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Utility;

import java.io.IOException;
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

    public void addReview(String orderId, String rating, String comment) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("rating", rating);
        body.put("comment", comment);
        ApiService s = ApiClient.getApiService();
        s.addReview(Utility.getAuthentication(s.addReview("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 23));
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

    // delivers the whole Response (13), like verifyOtp, so the caller can read its Session header
    public void register(String number, String name, String email) {
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("name", name);
        body.put("email", email);
        ApiService s = ApiClient.getApiService();
        s.register(Utility.getAuthentication(s.register("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 13, true));
    }

    public void updateUserDetail(String name, String email) {
        HashMap<String, String> body = new HashMap<>();
        body.put("name", name);
        body.put("email", email);
        ApiService s = ApiClient.getApiService();
        s.updateUserDetail(Utility.getAuthentication(s.updateUserDetail("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 78));
    }

    public void logout() {
        ApiService s = ApiClient.getApiService();
        s.logout(Utility.getAuthentication(s.logout("").request())).enqueue(new ApiResultCallback<>(this, 70));
    }

    public void deleteAccount() {
        ApiService s = ApiClient.getApiService();
        s.deleteAccount(Utility.getAuthentication(s.deleteAccount("").request())).enqueue(new ApiResultCallback<>(this, 71));
    }

    public void changePassword(String oldPassword, String newPassword) {
        HashMap<String, String> body = new HashMap<>();
        body.put("old_password", oldPassword);
        body.put("new_password", newPassword);
        ApiService s = ApiClient.getApiService();
        s.changePassword(Utility.getAuthentication(s.changePassword("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 7));
    }

    // address: house_num, street, addressText, lat, lng
    public void addAddress(HashMap<String, String> address) {
        ApiService s = ApiClient.getApiService();
        s.addAddress(Utility.getAuthentication(s.addAddress("", address).request()), address)
                .enqueue(new ApiResultCallback<>(this, 82));
    }

    public void deleteAddress(String id) {
        ApiService s = ApiClient.getApiService();
        s.deleteAddress(Utility.getAuthentication(s.deleteAddress("", id).request()), id)
                .enqueue(new ApiResultCallback<>(this, 15));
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

    public void usePromo(String code) {
        HashMap<String, String> body = new HashMap<>();
        body.put("code", code);
        ApiRequest s = ApiClient.getApi();
        s.usePromo(Utility.getAuthentication(s.usePromo("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, 41));
    }

    public void getCardDiscounts(String restId, String branchId) {
        ApiRequest s = ApiClient.getApi();
        s.getCardDiscounts(Utility.getAuthentication(s.getCardDiscounts("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, 57));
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

    // card-gateway session holding the typed (or saved) card -> 49
    public void createSession(HashMap<String, String> card) {
        ApiRequest s = ApiClient.getPaymentApi();
        s.createSession(Utility.getAuthentication(s.createSession("", card).request()), card)
                .enqueue(new ApiResultCallback<>(this, 49));
    }

    // JazzCash and the other wallets -> 35 (pipe-separated reply)
    public void walletPayment(String orderId, String number, int payType) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("number", number);
        body.put("type", String.valueOf(payType));
        ApiService s = ApiClient.getApiService();
        s.walletPayment(Utility.getAuthentication(s.walletPayment("", body).request()), body).enqueue(textReply(35));
    }

    // EasyPaisa -> 37 (XML reply)
    public void easyPaisaPayment(String orderId, String number) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("number", number);
        ApiService s = ApiClient.getApiService();
        s.easyPaisaPayment(Utility.getAuthentication(s.easyPaisaPayment("", body).request()), body).enqueue(textReply(37));
    }

    // the reply text, "" for an empty or failed answer, Constant.NETWORK_ERROR when the server is not reached
    private Callback<ResponseBody> textReply(final int reqId) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String text = "";
                try {
                    if (response.isSuccessful() && response.body() != null) text = response.body().string();
                } catch (IOException e) {
                    text = Constant.NETWORK_ERROR;
                }
                deliver(reqId, text);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                deliver(reqId, Constant.NETWORK_ERROR);
            }
        };
    }

    public void reportOrderError(String orderId, String message) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("message", message);
        ApiService s = ApiClient.getApiService();
        s.reportOrderError(Utility.getAuthentication(s.reportOrderError("", body).request()), body).enqueue(IGNORE);
    }
}
