/*
 * Handles cancel on the card discount dialog: it closes the dialog and then continues checkout.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.view.View;

// The card discount dialog's cancel: the order goes on without a card discount.
public class CardDiscountCancelListener implements View.OnClickListener {

    private final CartFragment2 fragment;
    private final AlertDialog dialog;

    public CardDiscountCancelListener(CartFragment2 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // No cardBin is set and applyCardDiscount is not called, so the order is confirmed with
        // whatever discount state the fragment already holds.
        fragment.confirmPlaceOrder();
    }
}
