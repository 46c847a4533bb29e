/*
 * Follows the same logging pattern as Analytics, but under the tag "FbEvent" and with its own
 * event names such as "add_to_cart" and "purchase". Each call writes one line and keeps no state.
 */
package com.alrino.blinklibrary.utilities;

import android.util.Log;

import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.OrderRequest;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * Facebook app events. The events service is not available, so each event is written to the log.
 */
public class FbEvent {

    private static void log(String event, Object... params) {
        Log.i("FbEvent", event + " " + Arrays.toString(params));
    }

    public static void viewScreen(String screen) { log("view_screen", screen); }
    public static void addItem(Dishes dish, int quantity) { log("add_to_cart", dish.getId(), quantity); }
    /**
     * The whole order is serialized with a new Gson on every call, so the line grows with the size
     * of the order.
     */
    public static void placeOrder(OrderRequest order) { log("purchase", new Gson().toJson(order)); }
    public static void markItemFavourite(Dishes dish) { log("add_to_wishlist", dish.getId()); }
    public static void viewProduct(Dishes dish) { log("view_content", dish.getId()); }
}
