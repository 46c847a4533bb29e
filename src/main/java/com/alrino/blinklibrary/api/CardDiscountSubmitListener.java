/*
 * Validates the card number typed into the discount dialog and stores its first six digits on the
 * fragment. It then applies the card discount and places the order.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrino.blinklibrary.R;

// The card discount dialog's submit: the first six digits become the bin the discount is checked against.
public class CardDiscountSubmitListener implements View.OnClickListener {

    private final CartFragment2 fragment;
    private final EditText numberInput;
    private final AlertDialog dialog;

    public CardDiscountSubmitListener(CartFragment2 fragment, EditText numberInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.numberInput = numberInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Spaces are stripped first, so "1234 56" counts as the six characters "123456".
        // Characters other than spaces are not checked.
        String number = numberInput.getText().toString().replace(" ", "");
        // With fewer than six characters, the dialog stays open and a toast asks for the digits.
        if (number.length() < 6) {
            Toast.makeText(fragment.getActivity(), R.string.enter_the_first_6_digits_of_your_card, Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.cardBin = number.substring(0, 6);
        dialog.dismiss();
        // The discount is applied before confirmPlaceOrder, so the order goes through with the new
        // bin and discount already in effect.
        fragment.applyCardDiscount(true);
        fragment.confirmPlaceOrder();
    }
}
