/*
 * Holds the app's shared state as public static fields: cached server responses, the cart, the
 * selected restaurant and location, card and address lists, and the user's profile and session
 * strings. Screens read and write them directly, so a value set in one place is seen everywhere
 * until replaced, and nothing here copies or clears them.
 */
package com.alrino.blinklibrary.utilities;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.TrendingResponse;
import com.alrino.blinklibrary.models.VersionResponse;
import com.alrino.blinklibrary.models.address.AddAddressRequest;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.models.category.RestaurantDetail;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.models.payment.CardResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * I have kept all the global variables here which are responsible to store the data of the application
 */

public class Global implements Serializable {
    /**
     * Read from MyApplication.appContext once, when Global is first loaded; REST_ID calls
     * getResources on it during that same load, so Global must not be touched before appContext is
     * set or class initialization fails with a NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context CONTEXT = MyApplication.appContext;


    /* GLOBAL LISTS */
    public static ArrayList<RestaurantGeofenceResponse.City> GEOFENCE_LIST = new ArrayList<>();
    public static LinkedHashMap<Integer, ArrayList<RestaurantDetail>> RESTAURANT_RESPONSE = new LinkedHashMap<>();
    public static LinkedHashMap<String, Restaurant> BRANCH_RESPONSE = new LinkedHashMap<>();
    public static ArrayList<MenuResponse.Data> MENU_RESPONSE = new ArrayList<>();
    public static ArrayList<AllSection> ALL_SECTION = new ArrayList<>();
    public static ArrayList<Dishes> FAVOURITE_DISHES = new ArrayList<>();
    public static ArrayList<TrendingResponse.Data> TRENDING_RESPONSE = new ArrayList<>();
    public static ArrayList<String> FAVOURITE_DISHES_ARRAY = new ArrayList<>();
    public static ArrayList<AddressData> ADDRESS_LIST = new ArrayList<>();
    public static AddAddressRequest addAddressRequest;
    public static ArrayList<CardResponse.Data> CARD_LIST = new ArrayList<>();
    /**
     * Nested String-keyed maps, one ending in Dishes and the next in Integer; LinkedHashMap
     * iterates in insertion order, and putting an existing key again keeps its place.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Dishes>> CART_ITEM = new LinkedHashMap<>();
    public static LinkedHashMap<String, LinkedHashMap<String, Integer>> CART_ITEM_QUANTITY = new LinkedHashMap<>();

    public static ArrayList<Integer> PAYMENT_METHODS = new ArrayList<>();

    /* GLOBAL NON LISTS VARIABLES */
    public static Restaurant RESTAURANT;

    public static String ITEM_TYPE = "VENDOR";
    public static CardResponse.Data CARD = null;
    /**
     * Empty strings and "N/A" rather than null, so string calls on these need no null check before
     * real values arrive.
     */
    public static String FORMATTED_ADDRESS = "";
    public static String CITY_NAME = "N/A";
    public static String STREET_NAME = "N/A";
    public static String ORDER_MODE = "";

    public static double LONGITUDE = 67.0642024;
    public static double LATITUDE = 24.8786511;
    public static RestaurantGeofenceResponse.City SELECTED_LOCATION;
    public static VersionResponse VERSION_RESPONSE;

    public static RestaurantGeofenceResponse.Geofence GLOBAL_GEOFENCE;
    public static int CITY_CODE = 31594;
    public static int DISTANCE = 50;

    public static int LANGUAGE_INDEX = -1;
    /**
     * Taken from the rest_id integer resource at class load, while REST_BRANCH_ID starts at 0.
     */
    public static int REST_ID = CONTEXT.getResources().getInteger(R.integer.rest_id);
    public static int REST_BRANCH_ID = 0;


    public static String SOCIAL_ID = "";
    public static String PROFILE_PIC_URL = "";
    public static String SOCIAL_PLATFORM = "";
    public static String EMAIL = "";
    public static String USERNAME = "";
    public static String CONTACT_NUM = "";

    public static String SESSION = "";
    public static String EVENT_SESSION = "";
    public static String DEVICE_ID = "id";


    /**
     * False until GooglePayUtil's readiness callback stores the result; when false, that callback
     * also strips "gpay" from RESTAURANT's payment gateway string.
     */
    public static boolean GPAY_AVAILABLE = false;

}
