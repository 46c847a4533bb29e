/*
 * Checks, under Robolectric, three round trips through Utility: location data saved and cleared,
 * the Global cart maps rebuilt after being replaced as if the process had died, and multi-language
 * JSON strings resolved by the chosen language. The tests share Global's static maps and stored
 * preferences, so each removes what it saved before it ends.
 */
package com.alrino.blinklibrary.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alrino.blinklibrary.models.order.Dishes;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void savedLocationGivesSplashItsKeysUntilRemoved() {
        Context context = Global.CONTEXT;
        // The arguments map in order to restId, branchId, geofenceId, cityName and orderMode: "7"
        // comes back as geofenceId and "Delivery" as orderMode.
        Utility.setLocationData(context, "55018", "101", "7", "{\"en\":\"Karachi\"}", "Delivery");
        Map<String, String> data = Utility.getLocationData(context);
        assertEquals(new HashSet<>(Arrays.asList("restId", "branchId", "geofenceId", "cityName", "orderMode")), data.keySet());
        assertEquals("7", data.get("geofenceId"));
        assertEquals("Delivery", data.get("orderMode"));

        // pick-up has no geofence: that key is not saved
        Utility.setLocationData(context, "55018", "102", null, "{\"en\":\"Lahore\"}", "Pick-Up");
        // Four keys, not five: a null geofenceId leaves no entry, and the earlier "7" is gone too,
        // so each call replaces the saved set instead of merging into it.
        assertEquals(4, Utility.getLocationData(context).size());
        assertEquals("102", Utility.getLocationData(context).get("branchId"));

        Utility.removeLocationData(context);
        assertTrue(Utility.getLocationData(context).isEmpty());
    }

    @Test
    public void cartSurvivesRestartUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The name is itself a JSON string of per-language values, hence the doubled escaping; it
        // is resolved later through getCurrentLanguageValue.
        Dishes dish = new Gson().fromJson("{\"id\":\"5\",\"name\":\"{\\\"en\\\":\\\"Burger\\\"}\",\"price\":\"250\"}", Dishes.class);
        LinkedHashMap<String, Dishes> lines = new LinkedHashMap<>();
        lines.put("Simple", dish);
        LinkedHashMap<String, Integer> quantities = new LinkedHashMap<>();
        quantities.put("Simple", 2);
        // Both maps are keyed by dish id, then by a variant label, so a dish and its quantity sit
        // under the same pair of keys.
        Global.CART_ITEM.put("5", lines);
        Global.CART_ITEM_QUANTITY.put("5", quantities);
        Utility.onSaveInstanceState(activity);

        // the process is gone: statics start empty, then the activity is restored
        Global.CART_ITEM = new LinkedHashMap<>();
        Global.CART_ITEM_QUANTITY = new LinkedHashMap<>();
        Utility.onRestoreInstanceState(activity);
        assertEquals("250", Global.CART_ITEM.get("5").get("Simple").getPrice());
        assertEquals("Burger", Utility.getCurrentLanguageValue(Global.CART_ITEM.get("5").get("Simple").getName()));
        // The single line's quantity gives 2; a count of lines would give 1.
        assertEquals(2, Utility.totalItems(Global.CART_ITEM_QUANTITY));

        Utility.removeCartItems(activity);
        assertTrue(Global.CART_ITEM.isEmpty() && Global.CART_ITEM_QUANTITY.isEmpty());
        // Restoring after removeCartItems must still leave the cart empty, so removal clears the
        // saved copy as well as the statics.
        Utility.onRestoreInstanceState(activity);
        assertTrue(Global.CART_ITEM.isEmpty() && Global.CART_ITEM_QUANTITY.isEmpty());
    }

    @Test
    public void multiLanguageValuesFollowTheChosenLanguage() {
        String name = "{\"en\":\"Burger\",\"ur\":\"برگر\"}";
        assertEquals("Burger", Utility.getCurrentLanguageValue(name));

        Utility.setLanguagePreferences("ur");
        assertEquals("برگر", Utility.getCurrentLanguageValue(name));
        assertEquals("Burger", Utility.getDefaultLanguageValue(name));
        // A language missing from the JSON falls back to the "en" value, plain text comes back
        // unchanged, and null gives an empty string.
        assertEquals("Tea", Utility.getCurrentLanguageValue("{\"en\":\"Tea\"}"));
        assertEquals("Pizza", Utility.getCurrentLanguageValue("Pizza"));
        assertEquals("", Utility.getCurrentLanguageValue(null));
        assertEquals(1, Utility.getLanguageIndex());
        // commit() writes at once, so later tests start again from the default language.
        Global.CONTEXT.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit().remove("language").commit();
    }
}
