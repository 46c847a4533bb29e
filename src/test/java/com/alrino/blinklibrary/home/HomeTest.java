/*
 * Tests the home screen end to end under Robolectric, with a local stub server answering the app's
 * API calls. `setUp` wipes the saved preferences and every `Global` cache and freezes
 * `MyApplication.currentCalendar`, so each test starts from a known menu and clock. Most tests go
 * through `launchHome`: the splash restores a saved Delivery area and starts `MainActivity`, then
 * the test drives views and broadcasts. Because replies arrive on other threads, checks wait
 * through `await`, which keeps advancing the main looper. Every activity started through `start`
 * is recorded so `tearDown` can destroy it.
 */
package com.alrino.blinklibrary.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.LoginActivity;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.activities.SplashActivity;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.CartFragment2;
import com.alrino.blinklibrary.api.ContactFragment;
import com.alrino.blinklibrary.api.GroceryHomeFragment;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.api.LocationChangeFragment;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.CheckoutPresenter;
import com.alrino.blinklibrary.api.RestaurantMenuFragment;
import com.alrino.blinklibrary.api.SearchCallback;
import com.alrino.blinklibrary.api.SearchFragment;
import com.alrino.blinklibrary.models.VersionResponse;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.SearchResponse;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every controller built through `start`, kept so `tearDown` can close each activity even when
     * its test fails part way.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The calendar in use before the test; `tearDown` puts it back so the frozen clock does not
     * reach other test classes.
     */
    private Calendar liveCalendar;
    /**
     * The `MainActivity` controller from the latest `launchHome`; tests drive its lifecycle, for
     * example `pause().resume()`.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        // Clears the stub's orders, sessions and other state, so what one test stored is not seen
        // by the next.
        StubServer.ensureStarted();
        StubServer.reset();
        // Clearing this file drops any saved session and location, so the splash only finds what
        // the test itself saves.
        Global.CONTEXT.getSharedPreferences("app_data", 0).edit().clear().commit();
        Global.SESSION = "";
        Global.RESTAURANT = null;
        Global.SELECTED_LOCATION = null;
        Global.GLOBAL_GEOFENCE = null;
        Global.VERSION_RESPONSE = null;
        Global.BRANCH_RESPONSE = new LinkedHashMap<>();
        Global.MENU_RESPONSE = new ArrayList<>();
        Global.TRENDING_RESPONSE = new ArrayList<>();
        Global.CART_ITEM = new LinkedHashMap<>();
        Global.CART_ITEM_QUANTITY = new LinkedHashMap<>();
        liveCalendar = MyApplication.currentCalendar;
        // Monday 6 May 2024, 3 PM: the first menu's Burgers and Sides are open, Desserts is not
        MyApplication.currentCalendar = new GregorianCalendar(2024, Calendar.MAY, 6, 15, 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        MyApplication.currentCalendar = liveCalendar;
    }

    /**
     * Polls until the supplier gives something other than null or `Boolean.FALSE`. It tries at
     * most 100 times, each time sleeping 50 ms of real time for network threads and moving the
     * main looper clock on by 100 ms. If the condition never holds, the last value (null or false)
     * comes back, and the caller's assertion or unboxing then fails.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 100 && (v == null || Boolean.FALSE.equals(v)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = value.get();
        }
        return v;
    }

    private <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        // `setup()` runs create, start, post-create, resume and visible, so the activity is
        // showing when it is returned.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c;
    }

    // A saved Delivery area (Karachi, Clifton): the splash restores it and starts MainActivity.
    private ShadowActivity.IntentForResult splashWithLocation() throws InterruptedException {
        // These values become the saved location, and the second one is later read back as
        // `Global.REST_BRANCH_ID` (101, asserted below).
        Utility.setLocationData(Global.CONTEXT, "55018", "101", "201", "Karachi", "Delivery");
        ShadowActivity splash = shadowOf(start(SplashActivity.class, null).get());
        // Null until the splash has started its next activity, so this waits for that start.
        ShadowActivity.IntentForResult next = await(splash::getNextStartedActivityForResult);
        // The splash also stores the version reply; waiting for it keeps the version dialog logic
        // from seeing a null response later.
        await(() -> Global.VERSION_RESPONSE != null);
        return next;
    }

    private MainActivity launchHome() throws InterruptedException {
        home = start(MainActivity.class, splashWithLocation().intent);
        // Runs the fragment transactions queued by `onCreate`, so the first fragment is attached
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    private Fragment top(MainActivity activity) {
        // Pending fragment commits are flushed first; without that, the fragment just asked for by
        // a click would not yet be found in `frameLayout`.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Posts JSON straight to the stub server, bypassing the app's screens, and runs synchronously
     * on the test thread. The authorization value is computed from the built request itself, so
     * the request is built once, signed, then rebuilt with the header.
     */
    private static Response call(String path, String json) throws Exception {
        Request request = new Request.Builder().url(Global.CONTEXT.getString(R.string.api_base_url) + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        request = request.newBuilder().header("Authorization", Utility.getAuthentication(request)).build();
        return new OkHttpClient().newCall(request).execute();
    }

    // Ali (user 7001) logs in with the code the server sent.
    private void logIn() throws Exception {
        // The reply only matters for its side effect of the stub recording a code; closing it
        // releases the connection.
        call("app/otp/send", "{\"number\":\"923001234567\",\"type\":\"0\"}").close();
        Response r = call("app/otp/verify", "{\"number\":\"923001234567\",\"otp\":\"" + StubServer.lastOtp("923001234567") + "\",\"udid\":\"t\"}");
        r.close();
        // The session comes back as a header. It is set in `Global` and also saved to preferences,
        // so activities started afterwards find a logged-in user.
        Global.SESSION = r.header("Session");
        Global.CONTEXT.getSharedPreferences("app_data", 0).edit().putString("session", Global.SESSION).commit();
    }

    private static TabLayout tabs(MainActivity activity) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tabs are filled only after the menu reply arrives, so any tab test first waits for at
        // least one.
        await(() -> tabs.getTabCount() > 0);
        return tabs;
    }

    private static String tabText(TabLayout tabs, int i) {
        // The tabs use custom views, so the label is read from their `tab_text` and not from
        // `Tab.getText`.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    private static void putInCart(int quantity) {
        // Needs the menu to be loaded already, which callers ensure by waiting on `tabs` first; it
        // takes the first dish of the first sub-section.
        Dishes dish = Global.MENU_RESPONSE.get(0).getAll_section().get(0).getAll_sub_section().get(0).getDish().get(0);
        LinkedHashMap<String, Dishes> lines = new LinkedHashMap<>();
        lines.put("Simple", dish);
        LinkedHashMap<String, Integer> quantities = new LinkedHashMap<>();
        quantities.put("Simple", quantity);
        // The cart is two parallel maps keyed by dish id, each holding a map from variant key
        // (here "Simple") to the dish or its quantity.
        Global.CART_ITEM.put(dish.getId(), lines);
        Global.CART_ITEM_QUANTITY.put(dish.getId(), quantities);
        // Called after both maps are filled, so the cart bar is updated from the new contents.
        Utility.updateCartItems();
    }

    // how many times the receiver is registered with the app's broadcaster
    @SuppressWarnings("unchecked")
    private static int registrations(BroadcastReceiver receiver) throws Exception {
        // Reads `LocalBroadcastManager`'s private receiver table by reflection. Each registration
        // of a receiver adds one record to its list, so the list size counts registrations, and a
        // receiver never registered gives 0.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        ArrayList<?> records = ((HashMap<BroadcastReceiver, ArrayList<?>>) receivers.get(LocalBroadcastManager.getInstance(Global.CONTEXT))).get(receiver);
        return records == null ? 0 : records.size();
    }

    private static void updateMenu() {
        LinkedHashMap<String, String> event = new LinkedHashMap<>();
        event.put("UpdateMenu", "UpdateMenu");
        // delivered at once, ahead of replies already on their way
        LocalBroadcastManager.getInstance(Global.CONTEXT).sendBroadcastSync(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
    }

    /**
     * The splash must start `MainActivity` for a result with request code 62038 and store the
     * stub's version "12"; the home then opens on the restaurant menu.
     */
    @Test
    public void savedLocationLeadsToHomeAndVersionIsStored() throws Exception {
        ShadowActivity.IntentForResult next = splashWithLocation();
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(62038, next.requestCode);
        assertEquals(101, Global.REST_BRANCH_ID);
        assertEquals("12", Global.VERSION_RESPONSE.getData().getVersion());
        MainActivity activity = start(MainActivity.class, next.intent).get();
        assertTrue(top(activity) instanceof RestaurantMenuFragment);
    }

    @Test
    public void newerVersionAsksToUpdateAndAForcedOneAsksAgain() throws Exception {
        MainActivity activity = launchHome();
        // The stub's version reply gives an optional update dialog, which still offers the "not
        // now" button.
        LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("ShowNotificationDialog")));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_now), optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A newer version with `forceUpdate` "1" replaces the stored reply. The check runs again
        // on resume, and the forced dialog hides its negative button.
        Global.VERSION_RESPONSE = new Gson().fromJson("{\"status\":\"200\",\"data\":{\"version\":\"13\",\"forceUpdate\":\"1\",\"title\":\"Update\",\"descr\":\"Required\"}}", VersionResponse.class);
        home.pause().resume();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(optional, forced);
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Each resume shows a new forced dialog, so it can never be put off for good.
        home.pause().resume();
        assertNotSame(forced, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void restaurantHomeShowsOpenSectionsBannersAndHeader() throws Exception {
        MainActivity activity = launchHome();
        TabLayout tabs = tabs(activity);
        // Only two tabs, because the frozen Monday 3 PM clock leaves Desserts closed.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Burgers", tabText(tabs, 0));
        assertEquals("Sides", tabText(tabs, 1));
        // The banner is hidden only after loading finishes, so the test waits for it before
        // asserting.
        await(() -> activity.findViewById(R.id.image_banner).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.image_banner).getVisibility());
        assertEquals("Clifton", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals(activity.getString(R.string.deliver_to), ((TextView) activity.findViewById(R.id.text_heading)).getText().toString());

        // Nationwide delivery leaves no selected location; refresh loads again all the same
        Global.SELECTED_LOCATION = null;
        activity.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives 2 only once both tabs are back. If they never come back, `await` returns null and
        // the `int` cast fails the test.
        assertEquals(2, (int) await(() -> tabs.getTabCount() == 2 ? 2 : null));
    }

    @Test
    @Config(qualifiers = "ldrtl")
    public void rightToLeftReversesOnlyTheTabs() throws Exception {
        // Urdu is chosen before launch so the menu names come in the current language, together
        // with the right-to-left layout qualifier.
        Utility.setLanguagePreferences("ur");
        MainActivity activity = launchHome();
        TabLayout tabs = tabs(activity);
        String sides = Utility.getCurrentLanguageValue(Global.MENU_RESPONSE.get(0).getAll_section().get(1).getName());
        // In right-to-left the second section, Sides, comes first among the tabs.
        assertEquals(sides, tabText(tabs, 0));
        ((RestaurantMenuFragment) top(activity)).onDismissed();
        assertEquals(sides, tabText(tabs, 0));
        assertEquals("Burgers", Utility.getDefaultLanguageValue(Global.MENU_RESPONSE.get(0).getAll_section().get(0).getName()));
    }

    @Test
    public void cartBarShowsTheCartAndOpensCheckoutThroughLogin() throws Exception {
        MainActivity activity = launchHome();
        tabs(activity);
        // Quantity 2 should show "2" with the plural item label and the total amount in the bar.
        putInCart(2);
        View bar = activity.findViewById(R.id.layout_cart);
        await(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("2 " + activity.getString(R.string.item_multi), ((TextView) activity.findViewById(R.id.text_item_cart)).getText().toString());
        assertEquals("Rs. " + Utility.formatNumber(1500), ((TextView) activity.findViewById(R.id.text_amount)).getText().toString());

        // With an empty session the bar opens `LoginActivity`, marked with `CART_INTENT` so the
        // login knows it came from the cart.
        bar.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("CART_INTENT", login.getStringExtra("CART_INTENT"));

        // Any non-empty session counts as signed in, and the same click then opens the cart
        // fragment.
        Global.SESSION = "signed-in";
        bar.performClick();
        assertTrue(top(activity) instanceof CartFragment2);
    }

    @Test
    public void headerButtonsOpenTheirScreensAndBackAsksToExit() throws Exception {
        MainActivity activity = launchHome();
        tabs(activity);
        activity.findViewById(R.id.btn_search).performClick();
        assertTrue(top(activity) instanceof SearchFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Back from search returns to the restaurant menu, whose view holds the contact, location
        // and profile buttons used next.
        activity.onBackPressed();
        top(activity).getView().findViewById(R.id.btn_contact).performClick();
        Fragment contact = top(activity);
        assertTrue(contact instanceof ContactFragment);
        // The contact screen shows the saved area, Clifton.
        assertTrue(((TextView) contact.getView().findViewById(R.id.text_address)).getText().toString().contains("Clifton"));
        activity.onBackPressed();
        top(activity).getView().findViewById(R.id.layout_location).performClick();
        assertTrue(top(activity) instanceof LocationChangeFragment);
        activity.onBackPressed();
        // After three trips away and back, the menu fragment's event receiver must be registered
        // exactly once, not once per return.
        assertEquals(1, registrations(((RestaurantMenuFragment) top(activity)).eventReceiver));
        top(activity).getView().findViewById(R.id.btn_profile).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back on the home itself asks for confirmation, and only the positive button finishes the
        // activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.are_you_sure_you_want_to_exit_the_app), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheBranchFromTheHomeLoadsItsRestaurant() throws Exception {
        MainActivity activity = launchHome();
        tabs(activity);
        top(activity).getView().findViewById(R.id.layout_location).performClick();
        LocationChangeFragment picker = (LocationChangeFragment) top(activity);
        await(() -> picker.restaurantData != null);
        ((TabLayout) activity.findViewById(R.id.tab_order_mode)).getTabAt(1).select();
        picker.citySpinner.setSelection(1);
        picker.areaSpinner.setSelection(0);
        activity.findViewById(R.id.btn_select).performClick();
        // The header title changes at once, while the restaurant for branch 102 loads in the
        // background.
        assertEquals("Gulberg", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        await(() -> "102".equals(Global.RESTAURANT == null ? null : Global.RESTAURANT.getRestaurant_branches().get(0).getId()));
        assertEquals("102", Global.RESTAURANT.getRestaurant_branches().get(0).getId());
        tabs(activity);
        // The price on the new branch's first item confirms that its menu has replaced the old
        // one.
        assertEquals("Rs. 800.00", ((TextView) activity.findViewById(R.id.item_price_txt)).getText().toString());
    }

    @Test
    public void deliveredUnreviewedOrderIsRatedAndTokenIsRegistered() throws Exception {
        logIn();
        // The order is placed through the API as the logged-in user, and its id is taken from the
        // reply's `data`.
        Response placed = call("app/orders", "{\"restId\":\"55018\",\"rest_brId\":\"101\",\"orderDetails\":[{\"dishId\":\"9004\",\"quantity\":\"1\",\"price\":\"250\"}]}");
        String orderId = JsonParser.parseString(placed.body().string()).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        // Sets the order's status in the stub so that the home finds an order to rate on launch.
        StubServer.setOrderStatus(orderId, "3");

        launchHome();
        // Other dialogs, such as the version one, can be the latest too, so the wait only accepts
        // a dialog that contains a rating bar.
        AlertDialog review = await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.findViewById(R.id.rating_bar) != null ? d : null;
        });
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> StubServer.state("orders").contains("\"rating\":\"4\"")));
        // Launching home while logged in also sends the push token, stored by the stub under user
        // 7001.
        assertTrue(StubServer.state("push_tokens").contains("\"uId\":\"7001\""));
    }

    @Test
    public void pushLogoutFinishesWithTheLogoutResult() throws Exception {
        logIn();
        MainActivity activity = launchHome();
        // A `PUSH_LOGOUT` broadcast finishes the home with `RESULT_OK` and a "logOut" extra and
        // empties the session.
        LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent("PUSH_LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("logOut", shadowOf(activity).getResultIntent().getStringExtra("MainActivity"));
        assertEquals("", Global.SESSION);
    }

    @Test
    public void criticalMemoryTrimClearsCachesAndCloses() throws Exception {
        MainActivity activity = launchHome();
        tabs(activity);
        // A critical trim drops the cached restaurant and menu and closes the home.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertNull(Global.RESTAURANT);
        assertTrue(Global.MENU_RESPONSE.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void groceryHomeLoadsAndTheGlobalTabSwitchesBranch() throws Exception {
        MainActivity activity = launchHome();
        Fragment grocery = top(activity);
        assertTrue(grocery instanceof GroceryHomeFragment);
        RecyclerView trending = activity.findViewById(R.id.recycler_view_trending);
        RecyclerView categories = activity.findViewById(R.id.recycler_view_category);
        await(() -> trending.getAdapter().getItemCount() > 0 && categories.getAdapter().getItemCount() > 0);
        assertEquals(2, trending.getAdapter().getItemCount());
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_banner).getVisibility());

        TabLayout modes = activity.findViewById(R.id.tab_delivery_mode);
        modes.getTabAt(1).select();
        // Switching the delivery tab sets branch 103 at once and clears the restaurant until its
        // reply arrives.
        assertEquals(103, Global.REST_BRANCH_ID);
        assertNull(Global.RESTAURANT);
        // the menu changed on the server while the new branch loads
        updateMenu();
        // Even with a menu update arriving mid-load, the restaurant that ends up loaded must be
        // branch 103's.
        await(() -> Global.RESTAURANT != null);
        assertEquals("103", Global.RESTAURANT.getRestaurant_branches().get(0).getId());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void groceryWithoutLocationOffersToChangeIt() throws Exception {
        MainActivity activity = launchHome();
        TabLayout modes = activity.findViewById(R.id.tab_delivery_mode);
        await(() -> modes.getTabCount() == 2);
        modes.getTabAt(1).select();
        await(() -> Global.RESTAURANT != null);
        // Dropping the location after the second tab loads makes going back to the first tab fail.
        // The dialog it shows offers a change of location that opens the picker.
        Global.SELECTED_LOCATION = null;
        modes.getTabAt(0).select();
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.change_location), oops.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        oops.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(top(activity) instanceof LocationChangeFragment);
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void grocerySearchShowsOnlyTheLatestText() throws Exception {
        MainActivity activity = launchHome();
        activity.findViewById(R.id.btn_search).performClick();
        SearchFragment search = (SearchFragment) top(activity);
        EditText input = activity.findViewById(R.id.text_search);
        input.setText("beef");
        // One second on the main looper clock lets the typed text start its search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> search.resultsList.getAdapter() != null);
        // Keeps the presenter of the "beef" search, to deliver its reply late below.
        CheckoutPresenter beefSearch = search.searchPresenter;
        ApiService api = ApiClient.getApiService();
        // Fetches the beef reply directly. A first request is built with an empty authorization
        // only to compute the header from it, then the real call is made with that header.
        SearchResponse beef = api.searchDishes(Utility.getAuthentication(api.searchDishes("", Global.REST_ID, Global.REST_BRANCH_ID, "beef", 0, 10).request()),
                Global.REST_ID, Global.REST_BRANCH_ID, "beef", 0, 10).execute().body();

        input.setText("fries");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // while the new text is searched no old row is left to tap
        assertNull(search.resultsList.getAdapter());
        // the reply to the earlier text comes in late
        new SearchCallback(beefSearch).onResponse(null, retrofit2.Response.success(beef));
        await(() -> search.resultsList.getAdapter() != null);
        // The late beef reply must not replace the fries results: both dishes shown end in
        // "Fries".
        assertEquals(2, search.dishes.size());
        for (Dishes dish : search.dishes) assertTrue(Utility.getCurrentLanguageValue(dish.getName()).endsWith("Fries"));
    }
}
