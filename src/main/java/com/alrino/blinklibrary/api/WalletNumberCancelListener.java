/*
 * Click handler for the cancel button of the wallet-number dialog. It closes the dialog, then has
 * the fragment's CheckoutPresenter report the given order id with a fixed rejection message.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.view.View;

// The wallet number dialog's cancel: the unpaid order is reported to the server.
public class WalletNumberCancelListener implements View.OnClickListener {

    private final CartFragment2 fragment;
    private final String orderId;
    private final AlertDialog dialog;

    public WalletNumberCancelListener(CartFragment2 fragment, String orderId, AlertDialog dialog) {
        this.fragment = fragment;
        this.orderId = orderId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it closes whatever the report call does.
        dialog.dismiss();
        fragment.checkoutPresenter.reportOrderError(orderId, "Rejected by user at wallet number screen.");
    }
}
