/*
 * Central store of app-wide constants: string keys and tags, screen titles, numeric request and
 * payment-method ids, localized messages read from resources, and lookup maps that the static
 * initializer fills when the class loads. Many message fields and map entries call
 * Global.CONTEXT.getString, so the context must be set before anything first touches this class.
 * Otherwise class initialization throws a NullPointerException wrapped in
 * ExceptionInInitializerError, and every later access in the same process fails with
 * NoClassDefFoundError. The payment ids declared below are the keys of methodMap, payMap and
 * iconMap, which together give each method a label, a code string and an icon.
 */
package com.alrino.blinklibrary.utilities;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.LanguageModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * All members are static, and fields initialize in the order they appear before the static block
 * runs last, so the block can rely on every constant and resource string declared above it.
 */
public class Constant {

    /**
     * Non-final and mutable, unlike most fields here: any code may reassign USER and PASSWORD at
     * run time, and every reader sees the one shared value.
     */
    public static String USER = "YOUR_USER";
    public static String PASSWORD = "YOUR_PASSWORD";

    /**
     * GONE and VISIBLE are plain strings, not the integer View visibility flags, so they only
     * match other strings compared with equals.
     */
    public static final String GONE = "GONE";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String ORDER_UPDATE = "ORDER_UPDATE";
    public static final String EVENT_UPDATE = "EVENT_UPDATE";
    public static final String WALLET_UPDATE = "WALLET_UPDATE";
    public static final String USE_WALLET = "USE_WALLET";
    public static final String WALLET_AMOUNT = "WALLET_AMOUNT";
    /**
     * Screen names are readable titles, separate from the fragment tag strings further down;
     * several contain spaces, and equality checks must use the exact text.
     */
    public static final String CART_SCREEN = "Cart";
    public static final String SEARCH_SCREEN = "Search";
    public static final String HOME_SCREEN = "HOME";
    public static final String LOCATION_SCREEN = "Location Change";
    public static final String LANGUAGE_SCREEN = "Language Change";
    public static final String RESTAURANT_ID = "RESTAURANT_ID";
    public static final String BRANCH_ID = "BRANCH_ID";
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * The values differ from the names: delivery is stored as VENDOR and pick-up as CUSTOMER, so
     * anything matching on them must compare against these stored values.
     */
    public static final String DELIVERY_TYPE = "VENDOR";
    public static final String PICK_UP_TYPE = "CUSTOMER";
    public static final String GROCERY_THEME = "GROCERY";
    public static final String RESTAURANT_THEME = "RESTAURANT";

    public static final String DELIVERY_MODE = "DELIVERY_MODE";
    public static final String DELIVERY_ADDRESS = "DELIVERY_ADDRESS";
    public static final String DELIVERY_ADDRESS_ID = "DELIVERY_ADDRESS_ID";
    public static final String DELIVERY_ADDRESS_LAT = "DELIVERY_ADDRESS_LAT";
    public static final String DELIVERY_ADDRESS_LNG = "DELIVERY_ADDRESS_LNG";
    public static final String DELIVERY_CHARGE = "DELIVERY_CHARGE";
    public static final String DELIVERY_TIME = "DELIVERY_TIME";
    public static final String PAY_TYPE = "PAY_TYPE";
    public static final String SESSION_ID = "SESSION_ID";
    public static final String CARD_NUM = "CARD_NUM";
    public static final String CARD_CHECK = "CARD_CHECK";
    public static final String SCREEN = "SCREEN";
    public static final String LAT = "LAT";
    public static final String LNG = "LNG";
    /**
     * LOCATION holds "Location", while the field named Location further down holds "LOCATION"; the
     * two names differ only in case and carry swapped-case values, so choosing the wrong one
     * produces a different key.
     */
    public static final String LOCATION = "Location";
    public static final String MAIN_SCREEN = "Login";
    public static final String REGISTER_SCREEN = "Registration";
    public static final String PROFILE_SCREEN = "Profile";
    public static final String PROFILE_EDIT_SCREEN = "Profile Edit";
    /**
     * The value ends with a trailing space, so an equals check against the text without that space
     * fails.
     */
    public static final String MENU_SECTION_SCREEN = "Menu Section ";
    public static final String MENU_SCREEN = "Menu";
    public static final String CHANGE_PASSWORD_SCREEN = "Change Password";
    public static final String TRENDING_SCREEN = "Trending";
    public static final String PRODUCT_SCREEN = "Product";
    public static final String CARD_DETAIL_SCREEN = "Card Detail";
    public static final String FAVOURITE_SCREEN = "Wish List";
    public static final String ORDER_DETAIL_SCREEN = "Order Detail";
    public static final String CONTACT_SCREEN = "Contact";
    public static final String ADDRESS_SCREEN = "Address List";
    public static final String ADDRESS_SAVE_SCREEN = "Address Save";
    public static final String CARD_SCREEN = "Card List";
    public static final String ORDER_SCREEN = "Order List";
    /**
     * Tag strings mostly repeat the field name, so a tag put under one of these values must be
     * looked up with the same field.
     */
    public static final String NotifyDataSetChanged = "notifyDataSetChanged";
    public static final String BranchReviewFragment = "BranchReviewFragment";
    public static final String BranchListFragment = "BranchListFragment";
    public static final String UserReviewListFragment = "UserReviewListFragment";
    public static final String CartFragment = "CartFragment";
    public static final String HomeScreen = "HomeScreen";
    public static final String OrderId = "OrderId";
    public static final String SearchFragment = "SearchFragment";
    public static final String MainFragment = "MainFragment";
    public static final String MIN_ORDER = "MIN_ORDER";
    public static final String HomeFragment = "HomeFragment";
    public static final String LocationSearchFragment = "LocationSearchFragment";
    public static final String MapFragment = "MapFragment";
    public static final String LocationFragment = "LocationFragment";
    public static final String PreviewPagerFragment = "PreviewPagerFragment";
    public static final String OfferFragment = "OfferFragment";
    public static final String FavouriteFragment = "FavouriteFragment";
    public static final String RestaurantDetailFragment = "RestaurantDetailFragment";
    public static final String TrendingFragment = "TrendingFragment";
    public static final String SectionFragment = "SectionFragment";
    public static final String MenuFragment = "MenuFragment";
    public static final String OrderRestaurantDetailFragment = "OrderRestaurantDetailFragment";
    public static final String RestaurantListFragment = "RestaurantListFragment";
    public static final String RestaurantOrderFragment = "RestaurantOrderFragment";
    public static final String OrderFragment = "OrderFragment";
    public static final String OrderListFragment = "OrderListFragment";
    /**
     * The value is SignInFragment, not LoginFragment, so a fragment found by tag must be searched
     * with this field's value rather than with its name.
     */
    public static final String LoginFragment = "SignInFragment";
    public static final String SignUpFragment = "SignUpFragment";
    public static final String AddressListFragment = "AddressListFragment";
    public static final String AddressListOrderFragment = "AddressListOrderFragment";
    public static final String AddressSaveFragment = "AddressSaveFragment";
    public static final String CardDetailFragment = "CardDetailFragment";
    public static final String CheckoutFragment = "CheckoutFragment";
    /**
     * Stores CheckInListFragment, which differs from the field name; the stored value is what
     * reaches any tag lookup.
     */
    public static final String CheckInFragment = "CheckInListFragment";
    public static final String ContactFragment = "ContactFragment";
    public static final String ProfileFragment = "ProfileFragment";
    public static final String RequestCode = "RequestCode";
    public static final String Visibility = "Visibility";
    public static final String ResultCode = "ResultCode";
    public static final String Data = "Data";
    public static final String ShowNotificationDialog = "ShowNotificationDialog";
    public static final String CART_INTENT = "CART_INTENT";
    public static final String SetTitleBar = "SetTitleBar";
    public static final String UpdateMenu = "UpdateMenu";
    public static final String HTML_BODY = "HTML_BODY";
    public static final String OrderDetailFragment = "OrderDetailFragment";
    public static final String WalletTopUpFragment = "WalletTopUpFragment";
    public static final String WalletDetailFragment = "WalletDetailFragment";
    public static final String SwipeFragment = "SwipeFragment";
    public static final String VISIBLE = "VISIBLE";
    public static final String UPDATE_DETAIL = "UPDATE_DETAIL";
    public static final String GLOBAL = "Global";
    public static final String PopBackToMain = "PopBackToMain";
    public static final String PUSH_LOGOUT = "PUSH_LOGOUT";
    public static final String GONE_SUDDEN = "GONE_SUDDEN";
    public static final String OpenDrawer = "OpenDrawer";
    public static final String UpdateArea = "UpdateArea";
    public static final String UpdateUserInfo = "UpdateUserInfo";
    public static final String KEY_SECRET = "secret";
    public static final String ToolBarGone = "ToolBarGone";
    public static final String ToolBarVisible = "ToolBarVisible";
    public static final String DISTANCE = "DISTANCE";
    public static final String Quantity = "Quantity";
    public static final String Title = "Title";
    public static final String RestaurantName = "RestaurantName";
    /**
     * Counterpart of LOCATION above: the same letters in the opposite case, so the two keys never
     * compare equal.
     */
    public static final String Location = "LOCATION";
    public static final String PICK_UP = "Pick-Up";
    public static final String DINE_IN = "Dine-In";
    public static final String DELIVERY = "Delivery";
    public static final String AMOUNT = "AMOUNT";
    /**
     * NOT_SELECTED is -12, one below the lowest payment id CCAVENUE_PAY (-11), so it never equals
     * any of the payment ids declared next.
     */
    public static final int NOT_SELECTED = -12;

    /**
     * The payment-method ids cover -11 to 14 with no gaps or duplicates, 26 values in all, and
     * each is a key in methodMap, payMap and iconMap. An id left out of any of those maps gets
     * null from that map's get.
     */
    public static final int CASH_ON_DELIVERY = 0;
    public static final int CARD_ON_DELIVERY = 1;
    public static final int JAZZ_CASH_MOBILE_ACCOUNT = -1;
    public static final int EASY_PAISA_MOBILE_ACCOUNT = -2;
    public static final int SIM_SIM_FINGA = -3;
    public static final int CREDIT_CARD = -4;
    public static final int CHECKOUT_PAY = -5;
    public static final int PAY_2M = -6;
    public static final int QPAY = -7;
    public static final int TAP_PAY_DIRECT = -8;
    public static final int HBL_PAY = -9;
    public static final int GOOGLE_PAY = -10;
    public static final int CCAVENUE_PAY = -11;
    public static final int ALFA_PAY = 2;
    public static final int JAZZ_CASH_PAY = 3;
    public static final int EASY_PAISA_PAY = 4;
    public static final int SIM_SIM_PAY = 5;
    public static final int FONE_PAY = 6;
    public static final int EASY_TICKET_PAY = 7;
    public static final int MY_ABL_PAY = 8;
    public static final int NAYA_PAY = 9;
    public static final int DIGI_SILK_PAY = 10;
    public static final int FOREE_PAY = 11;
    public static final int ADD_PAY = 12;
    public static final int APG = 13;
    public static final int STRIPE = 14;

    /**
     * Card-brand strings used as cardMap keys; UNIONPAY's value is CHINA_UNIONPAY, so a brand
     * string must match these values exactly, including case, to find its logo.
     */
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "Mastercard";
    public static final String AMEX = "AMEX";
    public static final String DISCOVER = "Discover";
    public static final String UNIONPAY = "CHINA_UNIONPAY";

    public static final String ASAP = "ASAP";
    public static final String NOT_ASAP = "NOT_ASAP";
    public static final String EVENT = "EVENT";
    public static final String BRANCH_INDEX = "BRANCH_INDEX";
    /**
     * These activity codes run from 62037 to 64812 and do not overlap the service request codes in
     * this class, which are all below 100.
     */
    public static final int EAT_MUBARAK_WIDGET = 64812;
    public static final int INITIAL_ACTIVITY_INTENT = 62039;
    public static final int LOGIN_ACTIVITY_INTENT = 62037;
    public static final int MAIN_ACTIVITY_INTENT = 62038;
    public static final int UPDATE_INTENT = 62046;
    public static final int FB_LOGIN_CODE = 64206;
    public static final int SETTING_CODE = 64112;
    public static final int REQUEST_LOCATION = 64056;
    /**
     * Service codes 63 to 71 continue after REQUEST_WALLET_SHARE (62), which is declared further
     * down; no constant here takes 72 or 73.
     */
    public static final int REQUEST_USER_EXIST = 63;
    public static final int REQUEST_RESTAURANT = 64;
    public static final int REQUEST_GEOFENCE = 65;
    public static final int REQUEST_PLACE_SEARCH = 66;
    public static final int REQUEST_REVERSE_GEOCODE = 67;
    public static final int REQUEST_TPL_ROUTE = 68;
    public static final int REQUEST_APP_RATE = 69;
    public static final int REQUEST_LOGOUT = 70;
    public static final int REQUEST_DELETE = 71;
    public static final int REQUEST_FAVOURITE_DISHES = 74;
    /**
     * Each code in this chain is the previous one plus one: REQUEST_ADD_FAVOURITE_DISHES is 75,
     * REQUEST_DELETE_FAVOURITE_DISHES 76, REQUEST_RESTAURANT_GEOFENCE 77, and so on up to
     * REQUEST_TRENDING at 82. Changing one link shifts every code after it.
     */
    public static final int REQUEST_ADD_FAVOURITE_DISHES = REQUEST_FAVOURITE_DISHES + 1;
    public static final int REQUEST_DELETE_FAVOURITE_DISHES = REQUEST_ADD_FAVOURITE_DISHES + 1;
    public static final int REQUEST_RESTAURANT_GEOFENCE = REQUEST_DELETE_FAVOURITE_DISHES + 1;
    public static final int REQUEST_UPDATE_DETAIL = REQUEST_RESTAURANT_GEOFENCE + 1;
    public static final int REQUEST_CHECKOUT = REQUEST_UPDATE_DETAIL + 1;
    public static final int REQUEST_TPDIRECT = REQUEST_CHECKOUT + 1;
    public static final int REQUEST_USER_DETAIL = REQUEST_TPDIRECT + 1;
    public static final int REQUEST_TRENDING = REQUEST_USER_DETAIL + 1;
    /**
     * Codes 14 to 20 are written as literals, and together they fill the gap between
     * REQUEST_REGISTRATION (13) and REQUEST_DISH_SECTION (21).
     */
    public static final int REQUEST_ORDER_LIST = 16;
    public static final int REQUEST_GET_ADDRESS = 14;
    public static final int REQUEST_DELETE_ADDRESS = 15;
    public static final int REQUEST_ADD_ADRESS = 82;
    public static final int REQUEST_GET_CHECK_IN = 17;
    public static final int REQUEST_ADD_CHECK_IN = 18;
    public static final int REQUEST_DELETE_CHECK_IN = 19;
    public static final int REQUEST_SUB_SECTION_DISH = 20;
    /**
     * Each resource-backed string is read once, at class initialization, from whatever resources
     * Global.CONTEXT has at that moment; a later language change does not alter these final
     * values.
     */
    public static final String CONVERSION_ERROR = Global.CONTEXT.getString(R.string.some_error_occurred_please_try_again_after_few_minutes);
    /**
     * Reads a different resource id from CONVERSION_ERROR; the two ids differ only in the case of
     * one letter, so the two messages can differ.
     */
    public static final String UNKNOWN_ERROR = Global.CONTEXT.getString(R.string.some_error_occurred_Please_try_again_after_few_minutes);
    public static final String CATCH_ERROR = Global.CONTEXT.getString(R.string.unable_to_process_data);
    public static final String UNAUTHORIZED_ERROR = Global.CONTEXT.getString(R.string.unauthorized_access);
    public static final String APP_CODE = Global.CONTEXT.getString(R.string.app_code);
    // Request Codes
    public static final int REQUEST_FAILED = 0;
    public static final int REQUEST_VERSION = -1;
    public static final int REQUEST_TIME = -2;
    public static final int REQUEST_CATEGORIES = 1;
    public static final int REQUEST_INDIVIDUAL_CATEGORIES = 2;
    public static final int REQUEST_ALL_INDIVIDUAL_CATEGORIES = 3;
    /**
     * REQUEST_CHANGE_PASS anchors six offsets: FORGOT is 8, RESET 9, FB_DETAILS 10, SEARCH 11,
     * LOGIN 12 and REGISTRATION 13. Each one adds directly to 7, so changing 7 moves all six.
     */
    public static final int REQUEST_CHANGE_PASS = 7;
    public static final int REQUEST_FORGOT_PASS = REQUEST_CHANGE_PASS + 1;
    public static final int REQUEST_RESET_PASS = REQUEST_CHANGE_PASS + 2;
    public static final int REQUEST_FB_DETAILS = REQUEST_CHANGE_PASS + 3;
    public static final int REQUEST_SEARCH = REQUEST_CHANGE_PASS + 4;
    public static final int REQUEST_LOGIN = REQUEST_CHANGE_PASS + 5;
    public static final int REQUEST_REGISTRATION = REQUEST_CHANGE_PASS + 6;
    /**
     * Review, rating and order codes 23 to 34 are consecutive literals that follow
     * REQUEST_RESTAURANT_DETAIL (22).
     */
    public static final int REQUEST_ADD_REVIEW = 23;
    public static final int REQUEST_REJECT_REVIEW = 24;
    public static final int REQUEST_ADD_RATING = 25;
    public static final int REQUEST_GET_RATING = 26;
    public static final int REQUEST_RESET_RATING = 27;
    public static final int REQUEST_RECENT_REVIEW = 28;
    public static final int REQUEST_BRANCH_REVIEWS = 29;
    public static final int REQUEST_USER_REVIEWS = 30;
    public static final int REQUEST_DELETE_REVIEWS = 31;
    public static final int REQUEST_ORDER_DETAIL = 32;
    public static final int REQUEST_ORDER_UPDATE = 33;
    public static final int REQUEST_DISH_REFETCH = 34;

    /**
     * Offsets from REQUEST_DISH_REFETCH (34) give 36, 37 and 38, since +1 is taken by
     * REQUEST_JAZZ_CASH_PAYMENT further down. CONFIRM_ORDER then becomes 39, VALIDATE_PROMO 40 and
     * USE_PROMO 41, which ends just before REQUEST_SEND_SMS at 42.
     */
    public static final int REQUEST_EASY_PAISA_INQUIRE_TRANSACTION = REQUEST_DISH_REFETCH + 2;
    public static final int REQUEST_EASY_PAISA_PAYMENT = REQUEST_DISH_REFETCH + 3;
    public static final int REQUEST_PLACE_ORDER = REQUEST_DISH_REFETCH + 4;
    public static final int REQUEST_CONFIRM_ORDER = REQUEST_PLACE_ORDER + 1;
    public static final int REQUEST_VALIDATE_PROMO = REQUEST_CONFIRM_ORDER + 1;
    public static final int REQUEST_USE_PROMO = REQUEST_CONFIRM_ORDER + 2;
    /**
     * Declared out of numeric order: REQUEST_VERIFY_OTP is 44 while REQUEST_RESEND_SMS is 43.
     */
    public static final int REQUEST_SEND_SMS = 42;
    public static final int REQUEST_VERIFY_OTP = 44;
    public static final int REQUEST_RESEND_SMS = 43;
    public static final int REQUEST_SEND_LOGIN_SMS = 45;
    public static final int REQUEST_RESEND_LOGIN_SMS = 46;
    public static final int REQUEST_SPLASH_OFFER = 47;
    public static final int REQUEST_WALLET_DATA = 48;
    /**
     * 22 and 21 fill the gap after REQUEST_SUB_SECTION_DISH (20) and before REQUEST_ADD_REVIEW
     * (23).
     */
    public static final int REQUEST_RESTAURANT_DETAIL = 22;
    public static final int REQUEST_DISH_SECTION = 21;
    public static final int REQUEST_CREATE_SESSION = 49;
    public static final int REQUEST_PAYER_DATA = 50;
    public static final int REQUEST_CONFIRM_DETAIL = 51;
    public static final int REQUEST_PROCESS_RESULT = 52;
    public static final int REQUEST_CREATE_TOKEN = 53;
    public static final int REQUEST_AUTHORIZE_PAYMENT = 54;
    public static final int REQUEST_CARD_LIST = 55;
    public static final int REQUEST_CARD_DELETE = 56;
    public static final int REQUEST_CARD_DISCOUNT = 57;
    public static final int REQUEST_PAYMENT_METHOD = 58;

    /**
     * 59 to 62 end at REQUEST_WALLET_SHARE, and the numbering resumes at REQUEST_USER_EXIST (63)
     * in the block declared earlier.
     */
    public static final int REQUEST_ADD_PAY_URL = 59;
    public static final int REQUEST_ALL_MENU = 60;
    public static final int REQUEST_WALLET_TOP_UP = 61;
    public static final int REQUEST_WALLET_SHARE = 62;

    /**
     * Declared after its neighbours, but it evaluates to 35, the value between
     * REQUEST_DISH_REFETCH and REQUEST_EASY_PAISA_INQUIRE_TRANSACTION; this is legal because it
     * refers only to a constant declared earlier.
     */
    public static final int REQUEST_JAZZ_CASH_PAYMENT = REQUEST_DISH_REFETCH + 1;
    /**
     * SERVICE_ERROR and SERVICE__ERROR differ only by a double underscore and read different
     * resources, so pick the field by its exact name.
     */
    public static final String SERVICE_ERROR = Global.CONTEXT.getString(R.string.some_error_occurred_please_try_again_later);
    public static final String HOST_ERROR = Global.CONTEXT.getString(R.string.sorry_server_not_responding_at_the_moment_please_wait_for_a_few_minutes_and_try_again);
    public static final String SERVICE__ERROR = Global.CONTEXT.getString(R.string.sorry_some_error_occurred_at_server_side_please_wait_for_a_few_minutes_and_try_again);
    public static final String SERVER_ERROR = Global.CONTEXT.getString(R.string.sorry_we_could_not_connect_to_the_server_at_the_moment_please_wait_for_a_few_minutes_and_try_again);
    public static final String BAD_GATEWAY = Global.CONTEXT.getString(R.string.oops_something_went_wrong_please_wait_for_a_few_minutes_and_try_again);
    public static final String SLOW_NETWORK_ERROR = Global.CONTEXT.getString(R.string.slow_internet_connection_please_check_your_connection_and_try_again);
    public static final String NETWORK_ERROR = Global.CONTEXT.getString(R.string.please_make_sure_you_are_connected_to_the_internet_and_try_again);
    /**
     * Sort option labels are localized text, so code that compares a chosen label must compare
     * against these fields rather than against fixed literals.
     */
    public static final String PRICE_LOW = Global.CONTEXT.getString(R.string.price_low);
    public static final String PRICE_HIGH = Global.CONTEXT.getString(R.string.price_high);
    public static final String NAME_ASCENDING = Global.CONTEXT.getString(R.string.name_ascending);
    public static final String NAME_DESCENDING = Global.CONTEXT.getString(R.string.name_descending);
    public static final int SIM_SIM_MERCHANT_ID = 0;
    /**
     * Holds an empty list until the static block replaces it with the result of
     * Utility.getLanguageList(); being non-final, it can also be reassigned elsewhere later.
     */
    public static ArrayList<LanguageModel.Data> languageList=new ArrayList<>();
    /**
     * The reference is final but the contents are not; LinkedHashMap keeps put order, so iteration
     * yields the cities in the order the static block adds them.
     */
    public static final LinkedHashMap<String,Integer> cityMap=new LinkedHashMap<>();
    /**
     * These maps are non-final shared statics backed by unsynchronized LinkedHashMap. The shown
     * code fills them only in the static block, whose writes the JVM makes visible to every thread
     * that later uses the class; writes from anywhere else would need their own synchronization.
     */
    public static LinkedHashMap<Integer, String> methodMap=new LinkedHashMap<>();
    public static LinkedHashMap<Integer, Integer> iconMap=new LinkedHashMap<>();
    /**
     * Keyed by card-brand string, so get returns null for an unlisted brand, while the UNKNOWN
     * entry holds the generic card logo.
     */
    public static LinkedHashMap<String, Integer> cardMap=new LinkedHashMap<>();
    /**
     * Maps a payment id to an uppercase code string; for example, CASH_ON_DELIVERY (0) gives COD
     * and CARD_ON_DELIVERY (1) gives CAOD.
     */
    public static LinkedHashMap<Integer, String> payMap=new LinkedHashMap<>();

    static {
        // Runs after every field initializer above, so the payment ids and resource strings it
        // uses are already assigned.
        languageList = Utility.getLanguageList();
        // Keys are exact, case-sensitive city names, each paired with a fixed integer.
        cityMap.put("Karachi",31594);
        cityMap.put("Lahore",31439);
        cityMap.put("Islamabad",48315);
        // Cash, card-on-delivery and the card-type gateway labels come from resources, while
        // CREDIT_CARD and the wallet labels are fixed English literals that ignore the locale. Ten
        // ids share the credit_debit_card label, so the label alone cannot identify the method.
        methodMap.put(CASH_ON_DELIVERY, Global.CONTEXT.getString(R.string.cash_on_delivery));
        methodMap.put(CARD_ON_DELIVERY, Global.CONTEXT.getString(R.string.card_on_delivery));
        methodMap.put(JAZZ_CASH_MOBILE_ACCOUNT, "Jazz Cash Mobile Account");
        methodMap.put(EASY_PAISA_MOBILE_ACCOUNT, "Easy Paisa Mobile Account");
        methodMap.put(SIM_SIM_FINGA, "Sim Sim Mobile Wallet");
        methodMap.put(CREDIT_CARD, "Credit/Debit Card");
        methodMap.put(CHECKOUT_PAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(PAY_2M, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(QPAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(TAP_PAY_DIRECT, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(HBL_PAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(GOOGLE_PAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(CCAVENUE_PAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(ADD_PAY, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(APG, Global.CONTEXT.getString(R.string.credit_debit_card));
        methodMap.put(STRIPE, Global.CONTEXT.getString(R.string.credit_debit_card));
        // Wallet ids 2 to 11 get literal names; methodMap keeps this insertion order, so iterating
        // it lists the negative ids and 12 to 14 before these.
        methodMap.put(ALFA_PAY, "Alfa");
        methodMap.put(JAZZ_CASH_PAY, "Jazz Cash");
        methodMap.put(EASY_PAISA_PAY, "Easy Paisa");
        methodMap.put(SIM_SIM_PAY, "Sim Sim");
        methodMap.put(FONE_PAY, "FonePay");
        methodMap.put(EASY_TICKET_PAY, "Easy Tickets");
        methodMap.put(MY_ABL_PAY, "myABL FonePay");
        methodMap.put(NAYA_PAY, "NayaPay");
        methodMap.put(DIGI_SILK_PAY, "DigiSilk");
        methodMap.put(FOREE_PAY, "Foree");


        // Insertion order puts the UNKNOWN fallback last, so iterating cardMap yields the named
        // brands first.
        cardMap.put(AMEX, R.drawable.logo_amex);
        cardMap.put(UNIONPAY, R.drawable.logo_union_pay);
        cardMap.put(DISCOVER, R.drawable.logo_discover);
        cardMap.put(MASTERCARD, R.drawable.logo_master_card);
        cardMap.put(VISA, R.drawable.logo_visa);
        cardMap.put(UNKNOWN, R.drawable.logo_card);

        // Every payment id gets a distinct code string, so the map can be inverted to recover an
        // id from a code. Its insertion order differs from methodMap's, starting with
        // CARD_ON_DELIVERY.
        payMap.put(CARD_ON_DELIVERY, "CAOD");
        payMap.put(TAP_PAY_DIRECT, "TAPPAY_DIRECTPAY");
        payMap.put(QPAY, "QPAY");
        payMap.put(PAY_2M, "PAY2M");
        payMap.put(CHECKOUT_PAY, "CHECKOUT_PAY");
        payMap.put(CREDIT_CARD, "CARD");
        payMap.put(SIM_SIM_FINGA, "SIMSIM_MWALLET");
        payMap.put(EASY_PAISA_MOBILE_ACCOUNT, "EASYPAISA_MOBILEACCOUNT");
        payMap.put(JAZZ_CASH_MOBILE_ACCOUNT, "JAZZ_MOBILEACCOUNT");
        payMap.put(CASH_ON_DELIVERY, "COD");
        payMap.put(ALFA_PAY, "ALFA");
        payMap.put(HBL_PAY, "HBL_CYBERSOURCE");
        payMap.put(GOOGLE_PAY, "TAPPAY_GOOGLEPAY");
        payMap.put(CCAVENUE_PAY, "CC_AVENUE");
        payMap.put(ADD_PAY, "ADD_PAY");
        payMap.put(APG, "APG");
        payMap.put(STRIPE, "STRIPE");

        // The code string does not always echo the constant name; SIM_SIM_PAY, for instance, maps
        // to a code without SIM in it.
        payMap.put(JAZZ_CASH_PAY, "JAZZCASH");
        payMap.put(EASY_PAISA_PAY, "EASYPAISA");
        payMap.put(SIM_SIM_PAY, "FINJA");
        payMap.put(FONE_PAY, "FONEPAY");
        payMap.put(EASY_TICKET_PAY, "EASYTICKETS");
        payMap.put(MY_ABL_PAY, "MYABLFONEPAY");
        payMap.put(NAYA_PAY, "NAYAPAY");
        payMap.put(DIGI_SILK_PAY, "DIGISILKAPP");
        payMap.put(FOREE_PAY, "FOREE");

        // Many ids share one drawable: CREDIT_CARD and several card-type gateways use logo_card,
        // and each wallet id reuses the logo of its matching mobile-account id. For example,
        // JAZZ_CASH_PAY and JAZZ_CASH_MOBILE_ACCOUNT both give logo_jazz_cash, so an icon cannot
        // be mapped back to a single id.
        iconMap.put(CASH_ON_DELIVERY, R.drawable.logo_cash);
        iconMap.put(CARD_ON_DELIVERY, R.drawable.logo_card_delivery);
        iconMap.put(JAZZ_CASH_MOBILE_ACCOUNT, R.drawable.logo_jazz_cash);
        iconMap.put(EASY_PAISA_MOBILE_ACCOUNT, R.drawable.logo_easy_paisa);
        iconMap.put(SIM_SIM_FINGA, R.drawable.logo_sim_sim);
        iconMap.put(CREDIT_CARD, R.drawable.logo_card);
        iconMap.put(CHECKOUT_PAY, R.drawable.logo_card);
        iconMap.put(PAY_2M, R.drawable.logo_card);
        iconMap.put(QPAY, R.drawable.logo_card);
        iconMap.put(TAP_PAY_DIRECT, R.drawable.logo_card);
        iconMap.put(HBL_PAY, R.drawable.logo_card);
        iconMap.put(CCAVENUE_PAY, R.drawable.logo_card);
        iconMap.put(ADD_PAY, R.drawable.logo_card);
        iconMap.put(APG, R.drawable.logo_card);
        iconMap.put(STRIPE, R.drawable.logo_card);
        iconMap.put(GOOGLE_PAY, R.drawable.logo_sim_sim);
        iconMap.put(ALFA_PAY, R.drawable.logo_alfa);
        iconMap.put(JAZZ_CASH_PAY, R.drawable.logo_jazz_cash);
        iconMap.put(EASY_PAISA_PAY, R.drawable.logo_easy_paisa);
        iconMap.put(SIM_SIM_PAY, R.drawable.logo_sim_sim);
        iconMap.put(FONE_PAY, R.drawable.logo_fonepay);
        iconMap.put(EASY_TICKET_PAY, R.drawable.logo_easyticket);
        iconMap.put(MY_ABL_PAY, R.drawable.logo_myabl);
        iconMap.put(NAYA_PAY, R.drawable.logo_nayapay);
        iconMap.put(DIGI_SILK_PAY, R.drawable.logo_silk);
        iconMap.put(FOREE_PAY, R.drawable.logo_foree);
    }

}
