/*
 * Handles the order-success dialog's button with two local "EVENT_UPDATE" broadcasts, in order.
 * First comes a cart bar event carrying visibility GONE_SUDDEN and quantity 0, then a
 * PopBackToMain event. Both are sent through the fragment's activity, so the fragment must still
 * be attached when the button is pressed.
 */
package com.alrino.blinklibrary.api;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.LinkedHashMap;

// OK on the order-success dialog: hides the cart bar and asks MainActivity to empty the cart and return home.
public class OrderPlacedClickListener implements DialogInterface.OnClickListener {

    private final CartFragment2 fragment;

    public OrderPlacedClickListener(CartFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinkedHashMap<String, String> event = new LinkedHashMap<>();
        event.put("Visibility", "GONE_SUDDEN");
        event.put("Quantity", "0");
        LocalBroadcaster.getInstance(fragment.getActivity()).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
        LocalBroadcaster.getInstance(fragment.getActivity()).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("PopBackToMain")));
    }
}
