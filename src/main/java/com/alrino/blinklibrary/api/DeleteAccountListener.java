/*
 * Runs from the confirm button of a dialog. It shows the fragment's progress HUD and calls
 * deleteAccount on a new CheckoutPresenter with this object as its callback. The reply either logs
 * the user out through ProfileFragment.logOut or toasts the server's message.
 */
package com.alrino.blinklibrary.api;

import android.content.DialogInterface;
import android.widget.Toast;

import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Constant;

// Account deletion confirmed: once the server has removed the user, the app logs out.
public class DeleteAccountListener implements DialogInterface.OnClickListener, CheckoutPresenter.ApiCallback {

    public final ProfileFragment fragment;

    public DeleteAccountListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.progressHud.show();
        // A new presenter per confirmation, so each tap gets its own callback wiring.
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;
        presenter.deleteAccount();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // With the fragment detached, the reply is dropped and the HUD is not dismissed here.
        if (fragment.getActivity() == null) return;
        fragment.progressHud.dismiss();
        // Only a delete reply with status "200" logs out; a REQUEST_FAILED string or any other
        // status keeps the user signed in and shows the message.
        if (reqId == Constant.REQUEST_DELETE && ((LoginResponse) response).getStatus().equals("200")) {
            ProfileFragment.logOut(fragment);
        } else {
            String msg = reqId == Constant.REQUEST_FAILED ? (String) response : ((LoginResponse) response).getMsg();
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
