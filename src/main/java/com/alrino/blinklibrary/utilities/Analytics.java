/*
 * Static event helpers that turn each app action into one Log.i line under the tag "Analytics".
 * The line is the event name, a space, then the parameters as Arrays.toString prints them. Every
 * public method only chooses a name and arguments and calls the private log, so nothing is kept
 * between calls.
 */
package com.alrino.blinklibrary.utilities;

import android.util.Log;

import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.OrderRequest;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * App analytics events. No analytics service is available, so each event is written to the log.
 */
public class Analytics {

    /**
     * Example: log("add_item", "d7", 2) writes "add_item [d7, 2]", and a call with no parameters
     * prints "[]" after the name.
     */
    private static void log(String event, Object... params) {
        Log.i("Analytics", event + " " + Arrays.toString(params));
    }

    public static void viewScreen(String screen) { log("view_screen", screen); }
    public static void appOpen() { log("app_open"); }
    public static void userLogin(String uId) { log("login", uId); }
    public static void beginCheckout(float amount) { log("begin_checkout", amount); }
    public static void placeOrder(OrderRequest order) { log("place_order", new Gson().toJson(order)); }
    /**
     * dish.getId() is evaluated before logging, so passing a null dish here or in the other dish
     * methods throws NullPointerException.
     */
    public static void addItem(Dishes dish, int quantity) { log("add_item", dish.getId(), quantity); }
    public static void removeItem(Dishes dish, int quantity) { log("remove_item", dish.getId(), quantity); }
    public static void markItemFavourite(Dishes dish) { log("mark_favourite", dish.getId()); }
    public static void removeItemFavourite(Dishes dish) { log("remove_favourite", dish.getId()); }
    public static void viewProduct(Dishes dish) { log("view_product", dish.getId()); }
    public static void changeLocation(String city, String area) { log("change_location", city, area); }
}
