/*
 * Shows the phone number from the PHONE argument and takes a name and an optional email, then
 * sends all three to the register call through a CheckoutPresenter. On a 200 answer it stores the
 * user with the session from the response header and records the login in analytics. It then
 * either starts MainActivity or finishes with a result, depending on how its activity was opened.
 * Failures only show a toast and keep the screen.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.Utility;
import com.kaopiz.kprogresshud.KProgressHUD;

import retrofit2.Response;

/**
 * Registration of a number the server does not know (PhoneLoginFragment opens it on 404). A
 * registered user is logged in and the login finishes as PhoneLoginFragment.finishLogin does.
 */
public class MainFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    /**
     * The key of the argument holding the phone number, read both for display and for the register
     * call.
     */
    public String phoneArg = "PHONE";
    public EditText nameInput, emailInput;
    public CheckoutPresenter presenter;
    public KProgressHUD progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.REGISTER_SCREEN);
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ((TextView) view.findViewById(R.id.text_contact)).setText(getArguments().getString(phoneArg));
        nameInput = view.findViewById(R.id.text_name);
        emailInput = view.findViewById(R.id.text_email);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        presenter = new CheckoutPresenter();
        presenter.callback = this;
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (nameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
        } else {
            Utility.hideSoftKeyboard(getActivity());
            progressHud.show();
            presenter.register(getArguments().getString(phoneArg), nameInput.getText().toString().trim(), emailInput.getText().toString().trim());
        }
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        if (getActivity() == null) return;
        progressHud.dismiss();
        // A failed call carries its error text as a String; otherwise the answer is the whole
        // Retrofit Response, so its headers can be read.
        if (reqId == Constant.REQUEST_FAILED) {
            Toast.makeText(getActivity(), (String) response, Toast.LENGTH_SHORT).show();
            return;
        }
        Response<LoginResponse> result = (Response<LoginResponse>) response;
        LoginResponse login = result.body();
        // A missing body has no message, so the generic Constant.CATCH_ERROR is shown instead.
        if (login == null || !login.getStatus().equals("200")) {
            Toast.makeText(getActivity(), login == null ? Constant.CATCH_ERROR : login.getMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The session token comes from the Session response header, not the body, and is set
        // before initSignInParam stores the user.
        login.getData().setToken(result.headers().get("Session"));
        Utility.initSignInParam(getActivity(), login.getData());
        Analytics.userLogin(login.getData().getuId());
        FirebaseAnalytics.userLogin();

        Intent intent = getActivity().getIntent();
        // When the app was opened from the splash, it continues into MainActivity and this
        // activity stays open under it to receive its result.
        if (intent.getBooleanExtra("fromSplash", false)) {
            startActivityForResult(new Intent(getActivity(), MainActivity.class), Constant.MAIN_ACTIVITY_INTENT);
            return;
        }
        // When the opening intent had a non-empty CART_INTENT extra, the caller gets RESULT_OK
        // with a CART_INTENT extra; otherwise the activity just finishes.
        if (!TextUtils.isEmpty(intent.getStringExtra("CART_INTENT"))) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("CART_INTENT", "CART_INTENT"));
        }
        getActivity().finish();
    }
}
