/*
 * Runs the logout request from a confirm dialog with the profile screen's progress HUD showing,
 * then logs out locally.
 */
package com.alrino.blinklibrary.api;

import android.content.DialogInterface;

// Logout confirmed: the server ends the session, then the app logs out whatever it answered.
public class LogoutListener implements DialogInterface.OnClickListener, CheckoutPresenter.ApiCallback {

    public final ProfileFragment fragment;

    public LogoutListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.progressHud.show();
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;
        presenter.logout();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // reqId and response are not read, so a failed call logs out too; if the fragment is gone,
        // nothing happens.
        if (fragment.getActivity() == null) return;
        fragment.progressHud.dismiss();
        ProfileFragment.logOut(fragment);
    }
}
