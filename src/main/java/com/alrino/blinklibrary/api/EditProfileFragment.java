/*
 * Shows the user's name and email from Global in editable fields and the contact number as plain
 * text, and sends the trimmed values through a CheckoutPresenter when save is pressed. A blocking
 * progress HUD covers the request. onApiResponse dismisses it and, on success, stores the returned
 * user as the signed-in user before going back. Any other outcome only shows a toast and leaves
 * the screen open.
 */
package com.alrino.blinklibrary.api;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.kaopiz.kprogresshud.KProgressHUD;

// Edits the user's name and email; the saved user is announced by an "UPDATE_DETAIL" broadcast.
public class EditProfileFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    public EditText nameInput, emailInput;
    public CheckoutPresenter presenter;
    public KProgressHUD progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.PROFILE_EDIT_SCREEN);
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        nameInput = view.findViewById(R.id.text_name);
        emailInput = view.findViewById(R.id.text_email);
        nameInput.setText(Global.USERNAME);
        emailInput.setText(Global.EMAIL);
        ((TextView) view.findViewById(R.id.text_num)).setText(Global.CONTACT_NUM);
        // Save and back share onClick, which tells them apart by view id.
        view.findViewById(R.id.btn_save).setOnClickListener(this);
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
            presenter.updateUserDetail(nameInput.getText().toString().trim(), emailInput.getText().toString().trim());
        }
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // The answer can arrive after the fragment has left its activity; then nothing is touched,
        // not even the HUD.
        if (getActivity() == null) return;
        progressHud.dismiss();
        if (reqId == Constant.REQUEST_UPDATE_DETAIL && ((LoginResponse) response).getStatus().equals("200")) {
            // saved like a login, keeping the session
            LoginResponse.Data user = ((LoginResponse) response).getData();
            user.setToken(Global.SESSION);
            Utility.initSignInParam(getActivity(), user);
            LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent("UPDATE_DETAIL"));
            getActivity().onBackPressed();
        } else {
            // A failure carries its text as a String, while a non-200 answer has its message in
            // the LoginResponse.
            String msg = reqId == Constant.REQUEST_FAILED ? (String) response : ((LoginResponse) response).getMsg();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
