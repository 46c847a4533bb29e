/*
 * A login-verification callback that adds one step to ApiResultCallback: it updates Global state
 * before passing the response on.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;

import retrofit2.Call;
import retrofit2.Response;

// Delivers the whole Response (12): PhoneLoginFragment reads its code, error body and Session header.
public class VerifyOtpCallback extends ApiResultCallback<LoginResponse> {

    // the push token sent as udid; kept as the device id once the login succeeds
    public final String fcmToken;

    public VerifyOtpCallback(CheckoutPresenter presenter, String fcmToken) {
        super(presenter, Constant.REQUEST_LOGIN, true);
        this.fcmToken = fcmToken;
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // Only successful HTTP responses count. The token is stored before super.onResponse, so
        // the presenter's handling already sees the new Global.DEVICE_ID.
        if (response.isSuccessful()) {
            Global.DEVICE_ID = fcmToken;
        }
        super.onResponse(call, response);
    }
}
