/*
 * Validates the typed wallet number. Only when it passes does the handler close the dialog, show
 * the fragment's progress HUD and start a payment through its CheckoutPresenter. The fragment's
 * paymentType chooses between the dedicated EasyPaisa call and the generic wallet call, which also
 * receives that type.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.utilities.Constant;

/**
 * The wallet number dialog's submit: a number in the 03xxxxxxxxx format pays the order from that
 * wallet. EasyPaisa answers as request 37; JazzCash and the other wallets as request 35.
 */
public class WalletNumberSubmitListener implements View.OnClickListener {

    private final CartFragment2 fragment;
    private final EditText numberInput;
    private final String orderId;
    private final AlertDialog dialog;

    public WalletNumberSubmitListener(CartFragment2 fragment, EditText numberInput, String orderId, AlertDialog dialog) {
        this.fragment = fragment;
        this.numberInput = numberInput;
        this.orderId = orderId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String number = numberInput.getText().toString().trim();
        // The trimmed text must be exactly eleven digits starting with 03. A ten-digit number or
        // one written with a leading + fails. On failure the dialog stays open so the number can
        // be corrected.
        if (!number.matches("03[0-9]{9}")) {
            Toast.makeText(fragment.getActivity(), R.string.please_enter_correct_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        fragment.progressHud.show();
        if (fragment.paymentType == Constant.EASY_PAISA_MOBILE_ACCOUNT) {
            fragment.checkoutPresenter.easyPaisaPayment(orderId, number);
        } else {
            fragment.checkoutPresenter.walletPayment(orderId, number, fragment.paymentType);
        }
    }
}
