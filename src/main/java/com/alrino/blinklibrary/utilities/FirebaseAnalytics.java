/*
 * Writes events to the log under the tag "FirebaseAnalytics", one line per call, as the name plus
 * the bracketed parameters. No state is kept between calls.
 */
package com.alrino.blinklibrary.utilities;

import android.util.Log;

import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.OrderRequest;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The app's Firebase events. Firebase is not available, so each event is written to the log.
 */
public class FirebaseAnalytics {

    private static void log(String event, Object... params) {
        Log.i("FirebaseAnalytics", event + " " + Arrays.toString(params));
    }

    /**
     * beginCheckout and userLogin take no arguments, so their lines end in an empty "[]".
     */
    public static void beginCheckout() { log("begin_checkout"); }
    /**
     * The order id comes before the serialized order, giving "purchase [id, {...}]".
     */
    public static void placeOrder(OrderRequest order, String orderId) { log("purchase", orderId, new Gson().toJson(order)); }
    public static void userLogin() { log("login"); }
    public static void addItem(Dishes dish, int quantity) { log("add_to_cart", dish.getId(), quantity); }
    public static void removeItem(Dishes dish, int quantity) { log("remove_from_cart", dish.getId(), quantity); }
    public static void viewProduct(Dishes dish) { log("view_item", dish.getId()); }
}
