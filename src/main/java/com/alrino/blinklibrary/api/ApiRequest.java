/*
 * Retrofit declarations for checkout: saved cards, addresses, promo codes, card offers, guest OTP
 * and order placing. They also cover the card gateway's session, 3-D Secure, token and
 * authorization steps. Paths are relative, so each resolves against the base URL of the client the
 * interface was created from. Each method returns an unsent Call that the caller enqueues, and
 * Retrofit leaves out a header or query whose value is null.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.models.VerifyOtpResponse;
import com.alrino.blinklibrary.models.address.GetAddressResponse;
import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.models.order.ConfirmOrderResponse;
import com.alrino.blinklibrary.models.order.OrderRequest;
import com.alrino.blinklibrary.models.order.PlaceOrderResponse;
import com.alrino.blinklibrary.models.order.PromoDetailResponse;
import com.alrino.blinklibrary.models.order.PromoUseResponse;
import com.alrino.blinklibrary.models.payment.AddPayInitialResponse;
import com.alrino.blinklibrary.models.payment.AuthorizeRequest;
import com.alrino.blinklibrary.models.payment.AuthorizeResponse;
import com.alrino.blinklibrary.models.payment.AuthorizeWithoutTokenRequest;
import com.alrino.blinklibrary.models.payment.CardDiscountResponse;
import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.models.payment.CardSaveRequest;
import com.alrino.blinklibrary.models.payment.ConfirmDetailRequest;
import com.alrino.blinklibrary.models.payment.ConfirmDetailResponse;
import com.alrino.blinklibrary.models.payment.CreateTokenRequest;
import com.alrino.blinklibrary.models.payment.CreateTokenResponse;
import com.alrino.blinklibrary.models.payment.EnrollCardRequest;
import com.alrino.blinklibrary.models.payment.ProcessResultRequest;
import com.alrino.blinklibrary.models.payment.ProcessResultResponse;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

// Checkout calls. App ones go through ApiClient.getApi() (api_base_url); the card-gateway ones through
// getPaymentApi() (payment_base_url); initiateOnlinePayment through ApiClient.onlinePaymentApi.
public interface ApiRequest {

    /**
     * Saved cards of the user named by the Authorization header.
     */
    @GET("app/cards")
    Call<CardResponse> getCards(@Header("Authorization") String auth);

    /**
     * Answers a ConfirmOrderResponse, the same type as the payment confirmations.
     */
    @POST("app/cards")
    Call<ConfirmOrderResponse> saveCard(@Header("Authorization") String auth, @Body CardSaveRequest body);

    /**
     * Used by AddressListFragment, whose AddressCallback turns a failure into a null body.
     */
    @GET("app/addresses")
    Call<GetAddressResponse> getAddresses(@Header("Authorization") String auth);

    /**
     * Same path and answer type as ApiService.getUserDetail on the same base URL.
     */
    @GET("app/user")
    Call<UserDetailResponse> getUserDetail(@Header("Authorization") String auth);

    // body {code, restId, rest_brId, dishIds, device_type}
    @POST("app/promo")
    Call<PromoDetailResponse> getPromoDetail(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    // body {code}: uses the applied promo before the order is placed
    @POST("app/promo/use")
    Call<PromoUseResponse> usePromo(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // card-bin offers of the branch
    @GET("app/card-discounts")
    Call<CardDiscountResponse> getCardDiscounts(@Header("Authorization") String auth, @Query("restId") String restId, @Query("branchId") String branchId);

    // body {number, type}: a guest code; also CheckoutPresenter.sendVerificationCode
    @POST("app/guest/otp/send")
    Call<SendSmsResponse> sendSms(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {number, otp}: answers the guest token
    @POST("app/guest/otp/verify")
    Call<VerifyOtpResponse> verifyOtp(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * Placed as the signed-in user; the guest variant below adds the token from verifyOtp as a
     * query parameter.
     */
    @POST("app/orders")
    Call<PlaceOrderResponse> placeOrder(@Header("Authorization") String auth, @Body OrderRequest body);

    /**
     * The token goes in the query string, and a null token is left out.
     */
    @POST("app/guest/orders")
    Call<PlaceOrderResponse> placeGuestOrder(@Header("Authorization") String auth, @Query("token") String token, @Body OrderRequest body);

    /**
     * Relative to the base URL of ApiClient.onlinePaymentApi, which CartFragment2 sets, not
     * api_base_url.
     */
    @POST("external/v1/addPayInitiate")
    Call<AddPayInitialResponse> initiateOnlinePayment(@Header("Authorization") String auth, @Query("orderId") String orderId);

    // card gateway, relative to payment_base_url
    // body {number, expiry, holder, cvv} or {token, cvv} for a saved card: answers session.id
    @POST("session")
    Call<JsonObject> createSession(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * {id} is replaced by threeDSecureId, percent-encoded by Retrofit.
     */
    @POST("3ds/{id}/session")
    Call<ConfirmDetailResponse> checkSessionEnrollment(@Header("Authorization") String auth, @Path("id") String threeDSecureId, @Body ConfirmDetailRequest body);

    /**
     * Same 3-D Secure id as the session check, here with card details sent directly.
     */
    @POST("3ds/{id}/card")
    Call<ConfirmDetailResponse> checkEnrollment(@Header("Authorization") String auth, @Path("id") String threeDSecureId, @Body EnrollCardRequest body);

    /**
     * Sends the ACS result back under the same 3-D Secure id.
     */
    @POST("3ds/{id}/acs")
    Call<ProcessResultResponse> processAcsResult(@Header("Authorization") String auth, @Path("id") String threeDSecureId, @Body ProcessResultRequest body);

    /**
     * Relative to payment_base_url like the other gateway calls.
     */
    @POST("token")
    Call<CreateTokenResponse> createToken(@Header("Authorization") String auth, @Body CreateTokenRequest body);

    /**
     * orderId and txnId both go into the path.
     */
    @POST("order/{orderId}/transaction/{txnId}/authorize")
    Call<AuthorizeResponse> authorize(@Header("Authorization") String auth, @Path("orderId") String orderId, @Path("txnId") String txnId, @Body AuthorizeRequest body);

    /**
     * The session variant of authorize: same path ids, with a body that carries no card token.
     */
    @POST("order/{orderId}/transaction/{txnId}/authorize-session")
    Call<AuthorizeResponse> authorizeWithoutToken(@Header("Authorization") String auth, @Path("orderId") String orderId, @Path("txnId") String txnId,
            @Body AuthorizeWithoutTokenRequest body);
}
