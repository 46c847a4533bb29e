/*
 * Collects the old, new and repeated password, checks them on the device, and sends the change
 * through a CheckoutPresenter whose callback is this fragment. The progress HUD is shown just
 * before the request and dismissed in onApiResponse. That method toasts the server's message and
 * leaves the screen only when the change succeeds.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Utility;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    public EditText oldInput, newInput, confirmInput;
    public CheckoutPresenter presenter;
    public KProgressHUD progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.CHANGE_PASSWORD_SCREEN);
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        oldInput = view.findViewById(R.id.text_old_password);
        newInput = view.findViewById(R.id.text_new_password);
        confirmInput = view.findViewById(R.id.text_confirm_password);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        presenter = new CheckoutPresenter();
        presenter.callback = this;
        // Not cancellable, so the user cannot dismiss the HUD and retype while a request is still
        // running.
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        String newPassword = newInput.getText().toString();
        // Back is checked first so it works even with empty fields.
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (oldInput.getText().length() == 0 || newPassword.isEmpty() || confirmInput.getText().length() == 0) {
            Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmInput.getText().toString())) {
            Toast.makeText(getActivity(), R.string.passwords_do_not_match, Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden before the HUD appears so the HUD is not covered.
            Utility.hideSoftKeyboard(getActivity());
            progressHud.show();
            presenter.changePassword(oldInput.getText().toString(), newPassword);
        }
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // The reply can arrive after the fragment has left its activity; the HUD, toast and back
        // press would then have no activity to use.
        if (getActivity() == null) return;
        progressHud.dismiss();
        // A REQUEST_FAILED reply carries an error String, and any other reply carries a
        // LoginResponse.
        String msg = reqId == Constant.REQUEST_FAILED ? (String) response : ((LoginResponse) response).getMsg();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        // Only a change-password reply with status "200" closes the screen; any other reply leaves
        // the fields in place for another try.
        if (reqId == Constant.REQUEST_CHANGE_PASS && ((LoginResponse) response).getStatus().equals("200")) {
            getActivity().onBackPressed();
        }
    }
}
