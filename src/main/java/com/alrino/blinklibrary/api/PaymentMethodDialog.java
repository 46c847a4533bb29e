/*
 * Builds an AlertDialog whose rows are inflated into one list. First comes one row per payment
 * method code, labelled and iconed from Constant.methodMap and Constant.iconMap, then one per card
 * in Global.CARD_LIST when a session exists. Each row's lambda dismisses the dialog and then calls
 * the listener. The listener is read only when a row is tapped or the dialog is cancelled, so it
 * must be set before then.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;

import java.util.ArrayList;

/**
 * Payment chooser: the given method codes, then the saved cards of a logged-in user. A tap reports
 * the choice and closes; back reports -12 with userPressedBack set.
 */
public class PaymentMethodDialog {

    public interface PaymentMethodListener {
        void selectPaymentMethod(boolean userPressedBack, int newPayType);

        void applyCardPayment(CardResponse.Data card);
    }

    public PaymentMethodListener listener;
    private final Activity activity;

    public PaymentMethodDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PaymentMethodListener listener) {
        this.listener = listener;
    }

    public void show(ArrayList<Integer> methods) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_payment_method, null);
        LinearLayout list = view.findViewById(R.id.layout_methods);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.select_payment_method).setView(view)
                .setOnCancelListener(d -> listener.selectPaymentMethod(true, Constant.NOT_SELECTED)).create();
        for (final int method : methods) {
            // The icon lookup is unboxed to int, so every method code passed in needs an entry in
            // Constant.iconMap.
            addRow(list, Constant.methodMap.get(method), Constant.iconMap.get(method)).setOnClickListener(v -> {
                dialog.dismiss();
                listener.selectPaymentMethod(false, method);
            });
        }
        // With a null or empty session no saved cards are offered, even if Global.CARD_LIST still
        // holds some.
        if (!TextUtils.isEmpty(Global.SESSION)) {
            for (final CardResponse.Data card : Global.CARD_LIST) {
                Integer icon = Constant.cardMap.get(card.getType());
                addRow(list, card.getCard_num(), icon != null ? icon : R.drawable.logo_card).setOnClickListener(v -> {
                    dialog.dismiss();
                    listener.applyCardPayment(card);
                });
            }
        }
        dialog.show();
    }

    private View addRow(LinearLayout list, String title, int icon) {
        View row = LayoutInflater.from(activity).inflate(R.layout.adapter_payment_method, list, false);
        ((ImageView) row.findViewById(R.id.image_icon)).setImageResource(icon);
        ((TextView) row.findViewById(R.id.text_title)).setText(title);
        list.addView(row);
        return row;
    }
}
