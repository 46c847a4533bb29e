/*
 * Retrofit declarations for the app backend. They cover the version check, geofences and
 * locations, restaurant, menu, trending, offers, orders, search and favourites. They also cover
 * push tokens, OTP login and registration, profile and account, addresses, payment confirmation,
 * wallets, order errors and reviews. ApiClient.getApiService() builds the interface once and
 * caches it. Each method only describes a request; the caller enqueues the returned Call and gets
 * the body decoded by Gson, except for ResponseBody answers, which the caller reads raw and must
 * close. Retrofit omits any header or query whose value is null, so a String id passed as null is
 * simply not sent.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.AddFavouriteDishResponse;
import com.alrino.blinklibrary.models.FavouriteDishResponse;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.alrino.blinklibrary.models.TpDirectRequest;
import com.alrino.blinklibrary.models.TpDirectResponse;
import com.alrino.blinklibrary.models.TrendingResponse;
import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.models.VersionResponse;
import com.alrino.blinklibrary.models.address.GetAddressResponse;
import com.alrino.blinklibrary.models.category.RestaurantResponse;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.models.order.ConfirmOrderResponse;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.models.order.OrderResponse;
import com.alrino.blinklibrary.models.order.SearchResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

// The app's backend, on api_base_url. The first argument is the Authorization value (Utility.getAuthentication).
public interface ApiService {

    /**
     * deviceType goes out as the query parameter device_type.
     */
    @GET("app/version")
    Call<VersionResponse> getVersion(@Header("Authorization") String auth, @Query("device_type") int deviceType);

    /**
     * geofenceId and cityName narrow the search; a null one is left out of the URL.
     */
    @GET("app/geofence")
    Call<RestaurantGeofenceResponse> getRestaurantGeofence(@Header("Authorization") String auth, @Query("restId") String restId,
            @Query("branchId") String branchId, @Query("geofenceId") String geofenceId, @Query("cityName") String cityName);

    /**
     * Same answer type as getRestaurantGeofence, without a geofence id.
     */
    @GET("app/location")
    Call<RestaurantGeofenceResponse> getRestaurantLocation(@Header("Authorization") String auth, @Query("restId") String restId,
            @Query("branchId") String branchId, @Query("cityName") String cityName);

    /**
     * restId is an int here, unlike the String ids above, so it is always sent.
     */
    @GET("app/geofences")
    Call<RestaurantGeofenceResponse> getGeofences(@Header("Authorization") String auth, @Query("restId") int restId);

    /**
     * Both ids are ints, so both are always in the URL.
     */
    @GET("app/restaurant")
    Call<RestaurantResponse> getRestaurant(@Header("Authorization") String auth, @Query("restId") int restId, @Query("branchId") int branchId);

    /**
     * String ids here; a null one is left out of the URL.
     */
    @GET("app/menu")
    Call<MenuResponse> getMenu(@Header("Authorization") String auth, @Query("restId") String restId, @Query("branchId") String branchId);

    /**
     * Same String ids as getMenu.
     */
    @GET("app/trending")
    Call<TrendingResponse> getTrending(@Header("Authorization") String auth, @Query("restId") String restId, @Query("branchId") String branchId);

    /**
     * location goes out as a query string next to the int restaurant and branch ids.
     */
    @GET("app/offers")
    Call<SplashOfferResponse> getOffers(@Header("Authorization") String auth, @Query("location") String location,
            @Query("restId") int restId, @Query("branchId") int branchId);

    /**
     * offset and limit go out as given; this interface does no paging of its own.
     */
    @GET("app/orders")
    Call<OrderResponse> getOrders(@Header("Authorization") String auth, @Query("restId") int restId, @Query("branchId") int branchId,
            @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Retrofit percent-encodes query, so spaces and symbols the user typed are sent encoded.
     */
    @GET("app/search")
    Call<SearchResponse> searchDishes(@Header("Authorization") String auth, @Query("restId") int restId, @Query("branchId") int branchId,
            @Query("query") String query, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Favourites for one restaurant branch, for the user named in the Authorization header.
     */
    @GET("app/favourites")
    Call<FavouriteDishResponse> getFavouriteDishes(@Header("Authorization") String auth, @Query("restId") int restId, @Query("branchId") int branchId);

    // body {dishId}
    @POST("app/favourites")
    Call<AddFavouriteDishResponse> addFavouriteDish(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * A DELETE with the dish id in the query string and no body.
     */
    @DELETE("app/favourites")
    Call<AddFavouriteDishResponse> removeFavouriteDish(@Header("Authorization") String auth, @Query("dishId") String dishId);

    // body {restId, cityName, deviceType, language, token}
    @POST("app/push-token")
    Call<ResponseBody> registerToken(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {number, type}; also CheckoutPresenter.requestOtp
    @POST("app/otp/send")
    Call<SendSmsResponse> sendOtp(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {number, otp, udid}; answers header Session
    @POST("app/otp/verify")
    Call<LoginResponse> verifyOtp(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * Same path and answer type as ApiRequest.getUserDetail.
     */
    @GET("app/user")
    Call<UserDetailResponse> getUserDetail(@Header("Authorization") String auth);

    // body {number, name, email}; answers header Session like verifyOtp
    @POST("app/register")
    Call<LoginResponse> register(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {name, email}; answers the updated user
    @POST("app/user")
    Call<LoginResponse> updateUserDetail(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * No body; the session to end is the one named in the Authorization header.
     */
    @POST("app/logout")
    Call<LoginResponse> logout(@Header("Authorization") String auth);

    /**
     * A DELETE on the user path; the account is the one named in the Authorization header.
     */
    @DELETE("app/user")
    Call<LoginResponse> deleteAccount(@Header("Authorization") String auth);

    // body {old_password, new_password}
    @POST("app/password")
    Call<LoginResponse> changePassword(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {house_num, street, addressText, lat, lng}; answers all the user's addresses
    @POST("app/addresses")
    Call<GetAddressResponse> addAddress(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * The id goes in the query string. Like addAddress, it answers a GetAddressResponse, which
     * AddressListFragment redraws from.
     */
    @DELETE("app/addresses")
    Call<GetAddressResponse> deleteAddress(@Header("Authorization") String auth, @Query("id") String id);

    // body {orderId, txnId, log} plus {token} for a guest order
    @POST("app/payment/confirm")
    Call<ConfirmOrderResponse> confirmPayment(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {orderId, token, cardNumber, receipt, log}
    @POST("app/payment/card")
    Call<ConfirmOrderResponse> confirmCardPayment(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    /**
     * orderId goes in the query string, while the payment details travel in the body.
     */
    @POST("app/payment/tappay")
    Call<TpDirectResponse> payWithTapPay(@Header("Authorization") String auth, @Query("orderId") String orderId, @Body TpDirectRequest body);

    // body {orderId, number, type}: a pipe-separated reply, field 7 the result code
    @POST("app/wallet/pay")
    Call<ResponseBody> walletPayment(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {orderId, number}: an XML reply with ns2:responseCode and transactionId
    @POST("app/wallet/easypaisa")
    Call<ResponseBody> easyPaisaPayment(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {orderId, message}
    @POST("app/orders/error")
    Call<ResponseBody> reportOrderError(@Header("Authorization") String auth, @Body HashMap<String, String> body);

    // body {orderId, rating, comment}; marks the order reviewed
    @POST("app/review")
    Call<LoginResponse> addReview(@Header("Authorization") String auth, @Body HashMap<String, String> body);
}
