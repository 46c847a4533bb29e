/*
 * Static helpers shared across the app, most of them reading or writing the private "app_data"
 * SharedPreferences and the static fields of Global. Language, login fields, saved location,
 * branch geofence and cart are each stored under fixed keys and mirrored into Global, so a Global
 * value is only as fresh as the last call that loaded it. For example, initSignInParam stores the
 * login fields and then reloads them through initLoggedInParam. Cart writes all go through
 * saveCart, and updateCartItems also broadcasts the new count. prefs() and the resource lookups
 * read Global.CONTEXT, so it must be set before any of them run.
 */
package com.alrino.blinklibrary.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.models.LanguageModel;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.models.order.Dishes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okio.Buffer;
import tech.cherri.tpdirect.api.TPDSetup;

public class Utility {

    /**
     * One shared Gson handles every conversion here. The two Type tokens keep the generic nesting
     * of the cart maps, which a plain class literal would lose when reading them back.
     */
    private static final Gson GSON = new Gson();
    /**
     * Cart layout: an outer key, then an inner key, leads to a Dishes entry. QUANTITY_TYPE has the
     * same shape with counts in place of dishes.
     */
    private static final Type CART_TYPE = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Dishes>>>() {}.getType();
    private static final Type QUANTITY_TYPE = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Integer>>>() {}.getType();
    /**
     * The order matches the parameters of setLocationData, which pairs values with keys by index.
     */
    private static final String[] LOCATION_KEYS = {"restId", "branchId", "geofenceId", "cityName", "orderMode"};
    /**
     * These are the keys logOut removes; they are the same ones initSignInParam writes and
     * initLoggedInParam reads.
     */
    private static final String[] LOGIN_KEYS = {"session", "username", "contactNum", "email", "socialId", "profilePicUrl"};

    // Handed from a screen to CartFragment2 (setRestaurant / getRestaurant).
    private static Restaurant restaurant;

    /**
     * Nothing is cached here; each call asks the context for the same private file. Because
     * apply() updates the in-memory copy at once, the next read sees a change made just before.
     */
    private static SharedPreferences prefs() {
        return Global.CONTEXT.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /* LANGUAGE */

    // Built from resources: Constant's static init calls this, so it must not read Constant.
    public static ArrayList<LanguageModel.Data> getLanguageList() {
        // The three arrays are read in parallel by index, so names or local names shorter than
        // codes throw ArrayIndexOutOfBoundsException.
        Resources res = Global.CONTEXT.getResources();
        String[] codes = res.getStringArray(R.array.language_codes);
        String[] names = res.getStringArray(R.array.language_names);
        String[] localNames = res.getStringArray(R.array.language_names_local);
        ArrayList<LanguageModel.Data> list = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            // Each entry is built as JSON and then mapped by Gson, so LanguageModel.Data gets its
            // values from the keys "code", "name" and "name_local".
            JsonObject json = new JsonObject();
            json.addProperty("code", codes[i]);
            json.addProperty("name", names[i]);
            json.addProperty("name_local", localNames[i]);
            list.add(GSON.fromJson(json, LanguageModel.Data.class));
        }
        return list;
    }

    private static String getDefaultLanguage() {
        // The first entry of language_codes is the default language; an empty array would throw
        // here.
        return Global.CONTEXT.getResources().getStringArray(R.array.language_codes)[0];
    }

    public static String getLanguagePreferences() {
        // Until a language is saved, the default code is returned.
        return prefs().getString("language", getDefaultLanguage());
    }

    public static void setLanguagePreferences(String code) {
        prefs().edit().putString("language", code).apply();
    }

    public static int getLanguageIndex() {
        // Linear search by code, ignoring case. An unknown code falls back to index 0, the
        // position of the default language in the resource array.
        String code = getLanguagePreferences();
        for (int i = 0; i < Constant.languageList.size(); i++) {
            if (Constant.languageList.get(i).getCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    public static void changeLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Builds a Locale from the stored code and pushes it into this context's Resources, so
        // strings loaded through them afterwards use that language.
        config.setLocale(new Locale(getLanguagePreferences()));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * A multi-language value is JSON object text keyed by language code; plain text passes through
     * and null gives "". A missing language falls back to the default one.
     */
    private static String getLanguageValue(String value, String code) {
        if (value == null) {
            return "";
        }
        // Only text that starts with "{" after trimming is parsed; plain names return at once.
        if (!value.trim().startsWith("{")) {
            return value;
        }
        try {
            JSONObject json = new JSONObject(value);
            // Example: with value {"en":"Tea","fr":"Thé"}, code "de" and a default of "en", the
            // result is "Tea". If neither key exists, the raw JSON text itself is returned.
            return json.optString(code, json.optString(getDefaultLanguage(), value));
        } catch (JSONException e) {
            return value;
        }
    }

    public static String getCurrentLanguageValue(String value) {
        return getLanguageValue(value, getLanguagePreferences());
    }

    public static String getDefaultLanguageValue(String value) {
        // Gives a result that does not depend on the UI language; getStateId uses it to look up
        // city names.
        return getLanguageValue(value, getDefaultLanguage());
    }

    /* AUTHENTICATION */

    /**
     * Session token, ":" and the SHA-256 hex of app code, method, encoded path and query, and body
     * joined by "|". The server checks the same rule; the request's own Authorization header is
     * not part of it.
     */
    public static String getAuthentication(Request request) {
        String body = "";
        // The body is written into an okio Buffer and read back as UTF-8, which yields the text
        // that is hashed. A body that fails to write counts as empty, and a request with no body
        // hashes the same way.
        if (request.body() != null) {
            try {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.readUtf8();
            } catch (IOException e) {
                body = "";
            }
        }
        HttpUrl url = request.url();
        // Example: a request to /api/menu?city=2 gives path "/api/menu?city=2", and one with no
        // query gives "/api/menu" with no trailing "?". Encoded forms keep escapes such as %20 as
        // sent.
        String path = url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
        // The separators stay even when parts are empty: a GET with no body hashes
        // "<APP_CODE>|GET|/api/menu|", ending in "|".
        return Global.SESSION + ":" + sha256Hex(Constant.APP_CODE + "|" + request.method() + "|" + path + "|" + body);
    }

    private static String sha256Hex(String text) {
        try {
            // Each of the 32 digest bytes becomes two lowercase hex digits, so the result is
            // always 64 characters. %x treats a negative byte as unsigned, so -1 prints as "ff".
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this unchecked wrap is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /* SESSION AND LOGIN */

    public static void createAppSession(Activity activity) {
        // Each call starts a new random id; onDestroyActivity clears it when the finishing
        // activity is destroyed.
        Global.EVENT_SESSION = UUID.randomUUID().toString();
    }

    public static void initLoggedInParam(Activity activity) {
        SharedPreferences preferences = prefs();
        // A missing key reads as "", so after logOut every login field in Global becomes empty
        // rather than null.
        Global.SESSION = preferences.getString("session", "");
        Global.USERNAME = preferences.getString("username", "");
        Global.CONTACT_NUM = preferences.getString("contactNum", "");
        Global.EMAIL = preferences.getString("email", "");
        Global.SOCIAL_ID = preferences.getString("socialId", "");
        Global.PROFILE_PIC_URL = preferences.getString("profilePicUrl", "");
    }

    public static void initSignInParam(Context context, LoginResponse.Data data) {
        // Writes all six login fields in one apply and then reloads them into Global. apply
        // changes the in-memory preferences immediately, so the reload already sees the new values
        // before the disk write ends.
        prefs().edit()
                .putString("session", data.getToken())
                .putString("username", data.getName())
                .putString("contactNum", data.getNumber())
                .putString("email", data.getEmail())
                .putString("socialId", data.getSocial_id())
                .putString("profilePicUrl", data.getPicture_url())
                .apply();
        initLoggedInParam(null);
    }

    public static void logOut(Context context) {
        SharedPreferences.Editor editor = prefs().edit();
        // Only LOGIN_KEYS are removed; language, location, cart and dataStatus stay saved.
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        // Reloading after the removal resets every Global login field to "", and resetParams then
        // drops the user's cached lists.
        initLoggedInParam(null);
        Global.SOCIAL_PLATFORM = "";
        resetParams(null);
    }

    // Drops what was loaded for the logged-in user; it is fetched again when needed.
    public static void resetParams(Activity activity) {
        // Fresh empty lists are assigned instead of calling clear(), so any code still holding an
        // old list reference keeps the old contents.
        Global.ADDRESS_LIST = new ArrayList<>();
        Global.CARD_LIST = new ArrayList<>();
        Global.CARD = null;
        Global.FAVOURITE_DISHES = new ArrayList<>();
        Global.FAVOURITE_DISHES_ARRAY = new ArrayList<>();
    }

    public static void setDataStatus(Context context, boolean loaded) {
        prefs().edit().putBoolean("dataStatus", loaded).apply();
    }

    public static boolean getDataStatus() {
        // Returns false until setDataStatus has stored a value, including on the first launch.
        return prefs().getBoolean("dataStatus", false);
    }

    // Saved state goes to preferences, since MainActivity clears its Bundle.
    public static void onSaveInstanceState(Activity activity) {
        // The cart is written to preferences here, and onRestoreInstanceState reads it back.
        saveCart();
    }

    public static void onRestoreInstanceState(Activity activity) {
        // Restores only when the in-memory cart is empty and a saved cart exists, so a live cart
        // is never overwritten by an older saved one.
        if (Global.CART_ITEM.isEmpty() && prefs().contains("cartItem")) {
            // Missing keys fall back to "{}", which gives empty maps; itemType falls back to
            // Constant.DELIVERY_TYPE.
            Global.CART_ITEM = GSON.fromJson(prefs().getString("cartItem", "{}"), CART_TYPE);
            Global.CART_ITEM_QUANTITY = GSON.fromJson(prefs().getString("cartQuantity", "{}"), QUANTITY_TYPE);
            Global.ITEM_TYPE = prefs().getString("itemType", Constant.DELIVERY_TYPE);
        }
        // Login fields are reloaded only when the session is empty, which covers both logged-out
        // users and a Global that has lost its values.
        if (TextUtils.isEmpty(Global.SESSION)) {
            initLoggedInParam(activity);
        }
    }

    // The event session that createAppSession started ends with the app's main screen.
    public static void onDestroyActivity(Activity activity) {
        // isFinishing tells a real close from a destroy for a configuration change, so rotating
        // the screen keeps the event session.
        if (activity.isFinishing()) {
            Global.EVENT_SESSION = "";
        }
    }

    /* SAVED LOCATION */

    public static LinkedHashMap<String, String> getLocationData(Context context) {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Only keys that were saved are added, in LOCATION_KEYS order, so an empty map means no
        // location is stored and callers can test single keys with containsKey.
        for (String key : LOCATION_KEYS) {
            if (prefs().contains(key)) {
                data.put(key, prefs().getString(key, ""));
            }
        }
        return data;
    }

    public static void setLocationData(Context context, String restId, String branchId, String geofenceId, String cityName, String orderMode) {
        String[] values = {restId, branchId, geofenceId, cityName, orderMode};
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < LOCATION_KEYS.length; i++) {
            // A null argument removes that key instead of storing a value, so getLocationData
            // later omits it. Example: passing null only for geofenceId leaves four keys saved.
            if (values[i] == null) {
                editor.remove(LOCATION_KEYS[i]);
            } else {
                editor.putString(LOCATION_KEYS[i], values[i]);
            }
        }
        editor.apply();
    }

    public static void removeLocationData(Context context) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : LOCATION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void setBranchGeofence(RestaurantGeofenceResponse.City city, String orderMode) {
        // The city is stored as Gson JSON alongside the order mode, and getBranchGeofence rebuilds
        // both.
        prefs().edit().putString("branchGeofence", GSON.toJson(city)).putString("branchOrderMode", orderMode).apply();
    }

    public static void removeBranchGeofence(Context context) {
        prefs().edit().remove("branchGeofence").remove("branchOrderMode").apply();
    }

    // Restores the saved city and order mode into Global; false when none is saved.
    public static boolean getBranchGeofence() {
        // When nothing is saved, Global is left untouched and false is returned.
        if (!prefs().contains("branchGeofence")) {
            return false;
        }
        Global.SELECTED_LOCATION = GSON.fromJson(prefs().getString("branchGeofence", ""), RestaurantGeofenceResponse.City.class);
        // A missing branchOrderMode comes back as "".
        Global.ORDER_MODE = prefs().getString("branchOrderMode", "");
        return true;
    }

    /* RESTAURANT, DISHES, FAVOURITES */

    public static void setRestaurant(Restaurant restaurant) {
        // The value lives in a static field until the next call replaces it.
        Utility.restaurant = restaurant;
    }

    public static Restaurant getRestaurant() {
        return restaurant;
    }

    public static HashMap<String, String> getRestaurantDetailMap(Restaurant restaurant, int branchIndex) {
        // A LinkedHashMap keeps the order RESTAURANT_ID, BRANCH_ID, BRANCH_INDEX even though the
        // declared type is HashMap. An out-of-range branchIndex throws IndexOutOfBoundsException.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("RESTAURANT_ID", restaurant.getId());
        map.put("BRANCH_ID", restaurant.getRestaurant_branches().get(branchIndex).getId());
        map.put("BRANCH_INDEX", String.valueOf(branchIndex));
        return map;
    }

    // Drops dishes inactive at the branch and applies the branch's prices to the others.
    public static ArrayList<Dishes> setBranchDishStatus(ArrayList<Dishes> dishes) {
        ArrayList<Dishes> result = new ArrayList<>();
        // A null input gives an empty list, never null.
        if (dishes == null) {
            return result;
        }
        for (Dishes dish : dishes) {
            // A dish with no branch status keeps its own prices, a status of "0" drops it, and any
            // other status copies the branch's three prices onto it. Example: A with status "0", B
            // with status "1" and price "120", and C with no status give [B priced 120, C
            // unchanged].
            Dishes.DishBranchStatus status = dish.getDish_branch_status();
            if (status != null) {
                if (status.getStatus().equalsIgnoreCase("0")) {
                    continue;
                }
                // The dishes are changed in place, so the same objects in the caller's input list
                // also carry the branch prices.
                dish.setPrice(status.getPrice());
                dish.setBase_price(status.getBase_price());
                dish.setDiscount_price(status.getDiscount_price());
            }
            result.add(dish);
        }
        return result;
    }

    public static void setFavouriteDishes() {
        // The id list is rebuilt from scratch, so it matches FAVOURITE_DISHES entry for entry,
        // duplicates included.
        Global.FAVOURITE_DISHES_ARRAY = new ArrayList<>();
        for (Dishes dish : Global.FAVOURITE_DISHES) {
            Global.FAVOURITE_DISHES_ARRAY.add(dish.getId());
        }
    }

    public static void addFavouriteDish(Dishes dish, String favouriteId) {
        // The id list serves as the membership test, so adding a dish that is already a favourite
        // changes nothing.
        if (!Global.FAVOURITE_DISHES_ARRAY.contains(dish.getId())) {
            Global.FAVOURITE_DISHES.add(dish);
            Global.FAVOURITE_DISHES_ARRAY.add(dish.getId());
        }
    }

    public static void removeFavouriteDish(String dishId) {
        // remove(Object) drops only the first matching id. The loop below removes every dish with
        // that id, walking backwards so that each removal does not shift the indexes still to be
        // visited.
        Global.FAVOURITE_DISHES_ARRAY.remove(dishId);
        for (int i = Global.FAVOURITE_DISHES.size() - 1; i >= 0; i--) {
            if (Global.FAVOURITE_DISHES.get(i).getId().equals(dishId)) {
                Global.FAVOURITE_DISHES.remove(i);
            }
        }
    }

    // An independent copy, so a cart line can change without touching the listed dish.
    public static Dishes parseDish(Dishes dish) {
        // The JSON round trip gives a deep copy, limited to the fields Gson writes.
        return GSON.fromJson(GSON.toJson(dish), Dishes.class);
    }

    /* CART */

    private static void saveCart() {
        // Stores the cart, the quantities and the item type as JSON strings in one apply, which
        // updates memory at once and writes to disk later.
        prefs().edit()
                .putString("cartItem", GSON.toJson(Global.CART_ITEM))
                .putString("cartQuantity", GSON.toJson(Global.CART_ITEM_QUANTITY))
                .putString("itemType", Global.ITEM_TYPE)
                .apply();
    }

    // Keeps the cart for the next start of the activity.
    public static void initCartItems(Activity activity) {
        saveCart();
    }

    // Saves the cart and tells the screens to update their cart count.
    public static void updateCartItems() {
        saveCart();
        LinkedHashMap<String, String> event = new LinkedHashMap<>();
        // Every unit across all variants is counted. Example: {d1:{v1:2,v2:1}, d2:{v1:3}} gives
        // Quantity "6"; a total of 0 sends "GONE_SUDDEN" instead of "VISIBLE".
        int total = totalItems(Global.CART_ITEM_QUANTITY);
        event.put("Visibility", total > 0 ? "VISIBLE" : "GONE_SUDDEN");
        event.put("Quantity", String.valueOf(total));
        // Receivers must listen for the action "EVENT_UPDATE" and read the AppEvent from the extra
        // "EVENT".
        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
    }

    public static void removeCartItems(Context context) {
        // The maps are cleared in place rather than replaced, so any holder of the same map
        // objects sees the empty cart. Removing the saved copies keeps onRestoreInstanceState from
        // bringing them back.
        Global.CART_ITEM.clear();
        Global.CART_ITEM_QUANTITY.clear();
        Global.ITEM_TYPE = Constant.DELIVERY_TYPE;
        prefs().edit().remove("cartItem").remove("cartQuantity").remove("itemType").apply();
    }

    public static int totalItems(LinkedHashMap<String, LinkedHashMap<String, Integer>> quantities) {
        // An empty map gives 0.
        int total = 0;
        for (LinkedHashMap<String, Integer> variants : quantities.values()) {
            for (Integer quantity : variants.values()) {
                total += quantity;
            }
        }
        return total;
    }

    /**
     * Cash, then every gateway of the restaurant's list that the app knows (Constant.payMap read
     * backwards); "gpay" only while Google Pay is available.
     */
    public static ArrayList<Integer> getPaymentMethods() {
        ArrayList<Integer> methods = new ArrayList<>();
        // Cash is always first and is always present.
        methods.add(Constant.CASH_ON_DELIVERY);
        String gateways = Global.RESTAURANT != null ? Global.RESTAURANT.getPayment_gateway() : null;
        // With no restaurant, or an empty gateway string, only cash is returned.
        if (TextUtils.isEmpty(gateways)) {
            return methods;
        }
        // The string is split on commas and each part trimmed. Example: "card, gpay" with Google
        // Pay unavailable gives cash plus each payMap key whose value is "card".
        for (String gateway : gateways.split(",")) {
            if (gateway.trim().equalsIgnoreCase("gpay")) {
                if (Global.GPAY_AVAILABLE && !methods.contains(Constant.GOOGLE_PAY)) {
                    methods.add(Constant.GOOGLE_PAY);
                }
                continue;
            }
            for (Map.Entry<Integer, String> entry : Constant.payMap.entrySet()) {
                // Every payMap key whose value matches the gateway is added, and contains() stops
                // duplicates when a gateway is listed twice.
                if (entry.getValue().equalsIgnoreCase(gateway.trim()) && !methods.contains(entry.getKey())) {
                    methods.add(entry.getKey());
                }
            }
        }
        return methods;
    }

    /* NUMBERS, TIME, GEOMETRY */

    public static String formatNumber(double number) {
        // Locale.US symbols fix "." as the decimal mark and "," for grouping whatever the device
        // locale is. Example: 1234.5 gives "1,234.50" and 0.004 gives "0.00".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public static String formatNumber(String number) {
        // A non-numeric string makes parseDouble throw NumberFormatException, and null throws
        // NullPointerException.
        return formatNumber(Double.parseDouble(number));
    }

    // The device time zone's offset from GMT, in milliseconds.
    public static int getGMTOffset() {
        // The offset is taken for the current moment, so daylight saving is included. Example:
        // UTC+8 gives 28800000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static Date subtractMinute(Date date) {
        // 60000 ms is exactly one minute; addMinute adds the same amount.
        return new Date(date.getTime() - 60000L);
    }

    public static Date addMinute(Date date) {
        return new Date(date.getTime() + 60000L);
    }

    // State of the selected city (via Constant.cityMap; else the default Global.CITY_CODE).
    public static int getStateId() {
        // With a selected location, its default-language name is used, so the cityMap key does not
        // change with the UI language; otherwise Global.CITY_NAME is used.
        String city = Global.SELECTED_LOCATION != null ? getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()) : Global.CITY_NAME;
        Integer cityCode = Constant.cityMap.get(city);
        // Example: a city mapped to 31594 returns 2729. A city absent from cityMap uses
        // Global.CITY_CODE, and any code outside the three cases gives 0.
        switch (cityCode != null ? cityCode : Global.CITY_CODE) {
            case 31594:
                return 2729;
            case 31439:
                return 2728;
            case 48315:
                return 4122;
            default:
                return 0;
        }
    }

    // Nearest to the current location (Global.LATITUDE / LONGITUDE) first.
    public static void sortByDistance(ArrayList<AddressData> addresses) {
        // Sorts the list in place. Latitude and longitude strings are parsed on every comparison,
        // so a non-numeric value throws NumberFormatException in the middle of the sort.
        Collections.sort(addresses, new Comparator<AddressData>() {
            @Override
            public int compare(AddressData a, AddressData b) {
                return Double.compare(
                        distance(Double.parseDouble(a.getLat()), Double.parseDouble(a.getLng()), Global.LATITUDE, Global.LONGITUDE),
                        distance(Double.parseDouble(b.getLat()), Double.parseDouble(b.getLng()), Global.LATITUDE, Global.LONGITUDE));
            }
        });
    }

    // Great-circle distance in kilometres.
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6371 km. Example: two points one degree of
        // latitude apart give about 111.2 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Not namespace-aware, so prefixed tags such as "ns2:responseCode" are found by their full name.
    public static Document loadXMLFromString(String xml) throws Exception {
        // Each call creates a new factory and builder, and any parse error reaches the caller
        // through the declared throws Exception.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /* UI */

    public static void hideSoftKeyboard(Activity activity) {
        // Returns quietly when there is no activity or no focused view, because the window token
        // comes from the focused view.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void showSoftKeyboard(EditText editText, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it to appear.
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // Presses the view in slightly while touched.
    public static void animateTouchEvent(View view, MotionEvent event) {
        // Scales to 95% in 100 ms on down and back to full size on up or cancel. Move events
        // change nothing, so the view stays pressed while a finger slides over it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
    }

    public static boolean isLayoutRtl(Context context) {
        // Configuration.setLocale, as called in changeLocale, also sets this layout direction, so
        // the result follows the chosen language.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getValueOfPixel(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px, and 1 dp at density 1.5 gives 1.5, which
        // Math.round rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void setupTPD() {
        // Initializes the SDK with Global.CONTEXT, so that context must be set before this call.
        TPDSetup.initInstance(Global.CONTEXT);
    }
}
