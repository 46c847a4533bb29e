/*
 * Each public method builds a request body where needed and takes a Retrofit interface from
 * ApiClient: getApiService, getApi or getPaymentApi. It builds the call once with an empty
 * authorization only to read its okhttp Request, derives the header with
 * Utility.getAuthentication, then builds the call again with that header and enqueues it. Most
 * calls go to an ApiResultCallback tagged with a request id. The wallet payments use textReply,
 * and registerToken and reportOrderError use IGNORE. Set callback before starting a call, since
 * results are handed over only through deliver.
 */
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

    /**
     * Implemented by the screens; reqId tells which call answered, and the implementer casts
     * response to that call's reply type.
     */
    public interface ApiCallback {
        void onApiResponse(int reqId, Object response);
    }

    /**
     * Read when a result is posted, not when the call starts, so setting it to null before a reply
     * arrives drops that reply.
     */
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

    /**
     * Package-private, so only classes of this package post results through it; a new main-looper
     * Handler runs the callback on the UI thread whatever thread calls deliver.
     */
    void deliver(final int reqId, final Object response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onApiResponse(reqId, response);
            }
        });
    }

    public void getRestaurant(int restId, int branchId) {
        ApiService service = ApiClient.getApiService();
        // The first getRestaurant call is never executed; it exists only so getAuthentication can
        // read the request that the second call, the one enqueued, will send.
        service.getRestaurant(Utility.getAuthentication(service.getRestaurant("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_RESTAURANT_DETAIL));
    }

    public void getMenu(String restaurantId, String branchId) {
        ApiService service = ApiClient.getApiService();
        // Answered through MenuCallback rather than ApiResultCallback; the ids are Strings here,
        // unlike getRestaurant's ints.
        service.getMenu(Utility.getAuthentication(service.getMenu("", restaurantId, branchId).request()), restaurantId, branchId)
                .enqueue(new MenuCallback(this));
    }

    public void getOffers(String location, int restId, int branchId) {
        ApiService service = ApiClient.getApiService();
        service.getOffers(Utility.getAuthentication(service.getOffers("", location, restId, branchId).request()), location, restId, branchId)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_SPLASH_OFFER));
    }

    public void getFavouriteDishes(int restId, int branchId) {
        ApiService service = ApiClient.getApiService();
        service.getFavouriteDishes(Utility.getAuthentication(service.getFavouriteDishes("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_FAVOURITE_DISHES));
    }

    public void addFavouriteDish(String dishId) {
        // The same map goes into both builds, so the request handed to getAuthentication carries
        // the body that is actually sent.
        HashMap<String, String> body = new HashMap<>();
        body.put("dishId", dishId);
        ApiService service = ApiClient.getApiService();
        service.addFavouriteDish(Utility.getAuthentication(service.addFavouriteDish("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_ADD_FAVOURITE_DISHES));
    }

    public void removeFavouriteDish(String dishId) {
        ApiService service = ApiClient.getApiService();
        service.removeFavouriteDish(Utility.getAuthentication(service.removeFavouriteDish("", dishId).request()), dishId)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_DELETE_FAVOURITE_DISHES));
    }

    public void addReview(String orderId, String rating, String comment) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("rating", rating);
        body.put("comment", comment);
        ApiService service = ApiClient.getApiService();
        service.addReview(Utility.getAuthentication(service.addReview("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_ADD_REVIEW));
    }

    /**
     * Enqueued with IGNORE, so neither a reply nor a failure reaches callback and nothing here
     * retries a failed registration.
     */
    public void registerToken(String restId, String cityName, String deviceType, String language, String fcmToken) {
        HashMap<String, String> body = new HashMap<>();
        body.put("restId", restId);
        body.put("cityName", cityName);
        body.put("deviceType", deviceType);
        body.put("language", language);
        body.put("token", fcmToken);
        ApiService service = ApiClient.getApiService();
        service.registerToken(Utility.getAuthentication(service.registerToken("", body).request()), body).enqueue(IGNORE);
    }

    // type "0" SMS, "1" call; delivers the whole Response (46) so the caller can read its code
    public void requestOtp(String number, String type) {
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("type", type);
        ApiService service = ApiClient.getApiService();
        service.sendOtp(Utility.getAuthentication(service.sendOtp("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_RESEND_LOGIN_SMS, true));
    }

    // delivers the whole Response (13), like verifyOtp, so the caller can read its Session header
    public void register(String number, String name, String email) {
        // Keys must match the server's field names exactly; a missing email is sent as a null map
        // value rather than left out.
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("name", name);
        body.put("email", email);
        ApiService service = ApiClient.getApiService();
        service.register(Utility.getAuthentication(service.register("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_REGISTRATION, true));
    }

    public void updateUserDetail(String name, String email) {
        HashMap<String, String> body = new HashMap<>();
        body.put("name", name);
        body.put("email", email);
        ApiService service = ApiClient.getApiService();
        service.updateUserDetail(Utility.getAuthentication(service.updateUserDetail("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_UPDATE_DETAIL));
    }

    /**
     * No body, so the request used for authentication consists of the method, URL and headers
     * alone.
     */
    public void logout() {
        ApiService service = ApiClient.getApiService();
        service.logout(Utility.getAuthentication(service.logout("").request())).enqueue(new ApiResultCallback<>(this, Constant.REQUEST_LOGOUT));
    }

    public void deleteAccount() {
        ApiService service = ApiClient.getApiService();
        service.deleteAccount(Utility.getAuthentication(service.deleteAccount("").request())).enqueue(new ApiResultCallback<>(this, Constant.REQUEST_DELETE));
    }

    public void changePassword(String oldPassword, String newPassword) {
        HashMap<String, String> body = new HashMap<>();
        body.put("old_password", oldPassword);
        body.put("new_password", newPassword);
        ApiService service = ApiClient.getApiService();
        service.changePassword(Utility.getAuthentication(service.changePassword("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_CHANGE_PASS));
    }

    // address: house_num, street, addressText, lat, lng
    public void addAddress(HashMap<String, String> address) {
        ApiService service = ApiClient.getApiService();
        service.addAddress(Utility.getAuthentication(service.addAddress("", address).request()), address)
                .enqueue(new ApiResultCallback<>(this, 82));
    }

    public void deleteAddress(String id) {
        ApiService service = ApiClient.getApiService();
        service.deleteAddress(Utility.getAuthentication(service.deleteAddress("", id).request()), id)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_DELETE_ADDRESS));
    }

    // guest checkout code
    public void sendVerificationCode(String number, String type) {
        // Goes through ApiClient.getApi (ApiRequest) rather than getApiService, as usePromo and
        // getCardDiscounts do.
        HashMap<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("type", type);
        ApiRequest api = ApiClient.getApi();
        api.sendSms(Utility.getAuthentication(api.sendSms("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_RESEND_SMS));
    }

    public void usePromo(String code) {
        HashMap<String, String> body = new HashMap<>();
        body.put("code", code);
        ApiRequest api = ApiClient.getApi();
        api.usePromo(Utility.getAuthentication(api.usePromo("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_USE_PROMO));
    }

    public void getCardDiscounts(String restId, String branchId) {
        ApiRequest api = ApiClient.getApi();
        // The ids are passed separately to both builds in the same order.
        api.getCardDiscounts(Utility.getAuthentication(api.getCardDiscounts("", restId, branchId).request()), restId, branchId)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_CARD_DISCOUNT));
    }

    public void payWithTapPay(TpDirectRequest request, String orderId) {
        ApiService service = ApiClient.getApiService();
        // orderId and the TapPay request are given to both builds, so the authenticated request
        // matches the one sent.
        service.payWithTapPay(Utility.getAuthentication(service.payWithTapPay("", orderId, request).request()), orderId, request)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_TPDIRECT));
    }

    public void confirmPayment(String orderId, String txnId, String log) {
        // Delegates with a null guest token, which leaves the token key out of the body.
        confirmPaymentWithToken(orderId, null, txnId, log);
    }

    // guestToken: the token of a guest order, null for a logged-in user
    public void confirmPaymentWithToken(String orderId, String guestToken, String txnId, String log) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("txnId", txnId);
        body.put("log", log);
        // A null guestToken omits the key entirely rather than sending an empty value.
        if (guestToken != null) {
            body.put("token", guestToken);
        }
        ApiService service = ApiClient.getApiService();
        service.confirmPayment(Utility.getAuthentication(service.confirmPayment("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_CONFIRM_ORDER));
    }

    /**
     * Tagged with the same REQUEST_CONFIRM_ORDER as confirmPaymentWithToken, so a callback cannot
     * tell the two replies apart by reqId alone.
     */
    public void confirmCardPayment(String orderId, String token, String cardNumber, String receipt, String log) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("token", token);
        body.put("cardNumber", cardNumber);
        body.put("receipt", receipt);
        body.put("log", log);
        ApiService service = ApiClient.getApiService();
        service.confirmCardPayment(Utility.getAuthentication(service.confirmCardPayment("", body).request()), body)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_CONFIRM_ORDER));
    }

    // card-gateway session holding the typed (or saved) card -> 49
    public void createSession(HashMap<String, String> card) {
        // Uses the payment client from getPaymentApi, not the app server clients used by the other
        // methods.
        ApiRequest api = ApiClient.getPaymentApi();
        api.createSession(Utility.getAuthentication(api.createSession("", card).request()), card)
                .enqueue(new ApiResultCallback<>(this, Constant.REQUEST_CREATE_SESSION));
    }

    // JazzCash and the other wallets -> 35 (pipe-separated reply)
    public void walletPayment(String orderId, String number, int payType) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("number", number);
        // payType is sent as its decimal text, so 3 becomes "3".
        body.put("type", String.valueOf(payType));
        ApiService service = ApiClient.getApiService();
        // The reply is handed over as a raw String for the caller to parse, not as a typed model.
        service.walletPayment(Utility.getAuthentication(service.walletPayment("", body).request()), body).enqueue(textReply(Constant.REQUEST_JAZZ_CASH_PAYMENT));
    }

    // EasyPaisa -> 37 (XML reply)
    public void easyPaisaPayment(String orderId, String number) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("number", number);
        ApiService service = ApiClient.getApiService();
        service.easyPaisaPayment(Utility.getAuthentication(service.easyPaisaPayment("", body).request()), body).enqueue(textReply(Constant.REQUEST_EASY_PAISA_PAYMENT));
    }

    // the reply text, "" for an empty or failed answer, Constant.NETWORK_ERROR when the server is not reached
    private Callback<ResponseBody> textReply(final int reqId) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts empty, so a non-2xx status or a missing body delivers "" rather than
                // null.
                String text = "";
                try {
                    // string() reads the whole body and can throw IOException partway through.
                    if (response.isSuccessful() && response.body() != null) text = response.body().string();
                } catch (IOException e) {
                    // A read failure is reported like an unreachable server.
                    text = Constant.NETWORK_ERROR;
                }
                // Always delivered, with the payment's own reqId even for "" or NETWORK_ERROR, so
                // the caller checks the text rather than reqId to detect failure.
                deliver(reqId, text);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection errors and timeouts arrive here with the same reqId as a normal
                // reply.
                deliver(reqId, Constant.NETWORK_ERROR);
            }
        };
    }

    public void reportOrderError(String orderId, String message) {
        HashMap<String, String> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("message", message);
        ApiService service = ApiClient.getApiService();
        // IGNORE keeps an error report from producing another callback, so reporting from an error
        // handler cannot loop.
        service.reportOrderError(Utility.getAuthentication(service.reportOrderError("", body).request()), body).enqueue(IGNORE);
    }
}
