/*
 * Robolectric tests that start MainActivity against a local stub server, wait for the menu to load
 * into Global, then drive search, dish detail, favourites and the cart through real clicks. They
 * assert on both the views and the shared Global cart maps. setUp resets the stub server and the
 * Global statics, clears the saved cart, pins the app clock and resolves the delivery location
 * through the API, so no test inherits another's state. The helpers build on each other: openHome
 * waits for the menu, openSearch presses the header button, type and row read the shared
 * recyclerView, and the click helpers idle the main looper so the next assertion sees settled UI.
 * The dialog helpers act on the latest shown dialog, so they must follow the click that opened it.
 */
package com.alrino.blinklibrary.dish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.DishDetailFragment;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.api.MenuFragment;
import com.alrino.blinklibrary.api.SearchFragment;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

import stubserver.StubServer;

// Search, dish detail, favourites and cart editing, driven from the home header's search button.
@RunWith(RobolectricTestRunner.class)
public class DishSearchCartTest {
    /**
     * Kept so tearDown can wind the activity down; it stays null in a test that fails before
     * openHome.
     */
    private ActivityController<MainActivity> home;
    private MainActivity activity;
    /**
     * The app clock as it was before setUp replaced it; tearDown puts it back so the pinned time
     * does not reach later test classes.
     */
    private Calendar liveCalendar;

    @Before
    public void setUp() throws Exception {
        // The server is shared by all tests, so reset clears state such as stored favourites and
        // sent OTPs left by an earlier test.
        StubServer.ensureStarted();
        StubServer.reset();
        // Global statics outlive a test in the same JVM; tests that need a session get one from
        // logIn, and the rest keep this reset value.
        Global.SESSION = "";
        Global.RESTAURANT = null;
        Global.MENU_RESPONSE = new ArrayList<>();
        Global.FAVOURITE_DISHES = new ArrayList<>();
        Global.FAVOURITE_DISHES_ARRAY = new ArrayList<>();
        // Clears the cart kept through Utility, so lines added in one test are absent from the
        // next.
        Utility.removeCartItems(Global.CONTEXT);
        liveCalendar = MyApplication.currentCalendar;
        // Pins the app clock so anything that depends on the time sees the same moment in every
        // run.
        MyApplication.currentCalendar = new GregorianCalendar(2024, Calendar.MAY, 6, 15, 0);
        // The saved Delivery area (Karachi, Clifton), as the splash restores it.
        Utility.setLocationData(Global.CONTEXT, "55018", "101", "201", "Karachi", "Delivery");
        ApiService s = ApiClient.getApiService();
        // The geofence call is built twice: the inner request is only passed to
        // Utility.getAuthentication to derive the auth value for these same arguments, and the
        // outer call executes with it. The first city returned becomes the selected location.
        Global.SELECTED_LOCATION = s.getRestaurantGeofence(Utility.getAuthentication(s.getRestaurantGeofence("", "55018", "101", "201", "Karachi").request()),
                "55018", "101", "201", "Karachi").execute().body().getData().getCities().get(0);
        Global.ORDER_MODE = "Delivery";
        Global.REST_BRANCH_ID = 101;
    }

    @After
    public void tearDown() {
        // Walks the activity through the rest of the lifecycle that setup started.
        if (home != null) home.pause().stop().destroy();
        MyApplication.currentCalendar = liveCalendar;
    }

    /**
     * Polls up to 100 times, each round sleeping 50 ms of real time for the stub server's threads
     * and advancing the main looper 100 ms, and stops at the first value that is neither null nor
     * FALSE. It returns the last value even on timeout, so callers assert on the result. A
     * supplier that returns null until a condition holds works the same way as one that returns a
     * boolean.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 100 && (v == null || Boolean.FALSE.equals(v)); i++) {
            Thread.sleep(50);
            // Runs the main-thread callbacks that network responses have posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = value.get();
        }
        return v;
    }

    // runs what is due, layout passes included
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Idles first so pending fragment transactions commit before frameLayout is read.
     */
    private Fragment top() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private void openHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
        // A non-empty menu shows that home's menu request has finished; search filters this cached
        // menu.
        await(() -> Global.MENU_RESPONSE.size() > 0);
    }

    // Home with its menu loaded, then the header's search button.
    private SearchFragment openSearch() throws Exception {
        openHome();
        activity.findViewById(R.id.btn_search).performClick();
        return (SearchFragment) top();
    }

    /**
     * Sets the query the search screen reacts to, then idles so its result is laid out before the
     * list is returned.
     */
    private RecyclerView type(String text) {
        ((EditText) activity.findViewById(R.id.text_search)).setText(text);
        idle();
        return activity.findViewById(R.id.recyclerView);
    }

    private View row(int i) {
        // getChildAt indexes laid-out child views, not adapter positions, so i must refer to a row
        // that is on screen.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private DishDetailFragment openDetail(String text) {
        type(text);
        click(row(0), R.id.parent_layout);
        return (DishDetailFragment) top();
    }

    private static String counter(View parent) {
        return ((TextView) parent.findViewById(R.id.counter)).getText().toString();
    }

    // the home's cart bar amount, once it reads as expected
    private String cartBar(String expected) {
        String amount = ((TextView) activity.findViewById(R.id.text_amount)).getText().toString();
        // Null until the text matches, so await keeps polling while the amount updates
        // asynchronously.
        return amount.equals(expected) ? amount : null;
    }

    private static LinkedHashMap<String, Integer> cart(String dishId) {
        // Maps a line key to its quantity. Keys seen in these tests: "Simple" for a plain dish
        // added from a row, the dish id for one added from detail, and
        // "dishId-option:sub|option:sub" for option lines, e.g. 9001-501:601|502:603.
        return Global.CART_ITEM_QUANTITY.get(dishId);
    }

    // Ticks the sub-options whose labels start with the given names, then adds.
    private static void chooseOptions(String... names) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup options = dialog.findViewById(R.id.layout_options);
        // Each child is checked against every name by prefix, so one name can tick several labels;
        // children that are not CheckBoxes are skipped.
        for (int i = 0; i < options.getChildCount(); i++) {
            for (String name : names) {
                if (options.getChildAt(i) instanceof CheckBox && ((CheckBox) options.getChildAt(i)).getText().toString().startsWith(name))
                    ((CheckBox) options.getChildAt(i)).setChecked(true);
            }
        }
        dialog.findViewById(R.id.btn_add).performClick();
        idle();
    }

    // In the cart-lines dialog: lowers the first line to 0 and updates.
    private static void dropFirstLine() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup lines = dialog.findViewById(R.id.layout_lines);
        // Exactly two lines are expected, i.e. the dish was added twice with different options.
        assertEquals(2, lines.getChildCount());
        ValueSelector first = lines.getChildAt(0).findViewById(R.id.selector);
        first.findViewById(R.id.down).performClick();
        // One press down from a quantity of 1 reaches 0, checked before Update is pressed.
        assertEquals(0, first.getCount());
        dialog.findViewById(R.id.btn_update).performClick();
        idle();
    }

    /**
     * Sends an OTP, reads back the code the stub server recorded, verifies it, and keeps the
     * Session response header as Global.SESSION. Each call uses the same build-then-authenticate
     * pattern as setUp.
     */
    private static void logIn() throws Exception {
        ApiService s = ApiClient.getApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("number", "923211234567");
        body.put("type", "0");
        s.sendOtp(Utility.getAuthentication(s.sendOtp("", body).request()), body).execute();
        body.put("otp", StubServer.lastOtp("923211234567"));
        body.put("udid", "t");
        Global.SESSION = s.verifyOtp(Utility.getAuthentication(s.verifyOtp("", body).request()), body).execute().headers().get("Session");
    }

    private static int iconOf(ImageView image) {
        // Drawables are compared by the resource id they were created from, since the drawable
        // objects themselves differ.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void localSearchFiltersTheCachedMenu() throws Exception {
        openSearch();
        // "fries" matches two cached dishes; "MINT" matching Mint Margarita shows the filter
        // ignores case.
        assertEquals(2, type("fries").getAdapter().getItemCount());
        assertEquals(1, type("MINT").getAdapter().getItemCount());
        assertEquals("Mint Margarita", ((TextView) row(0).findViewById(R.id.text_name)).getText().toString());
        TextView detail = activity.findViewById(R.id.text_detail);
        // The detail text switches between the no-match message and the prompt for an empty query.
        type("zzz");
        assertEquals(activity.getString(R.string.no_dish_found), detail.getText().toString());
        type("");
        assertEquals(activity.getString(R.string.type_to_search_dish), detail.getText().toString());
    }

    @Test
    public void detailShowsPricesImagesAndStock() throws Exception {
        openSearch();
        DishDetailFragment cake = openDetail("cake");
        View view = cake.getView();
        assertEquals("Chocolate Fudge Cake", ((TextView) view.findViewById(R.id.text_name)).getText().toString());
        TextView price = view.findViewById(R.id.item_price_txt);
        // When a discounted price is shown, the regular price is struck through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Rs. 350.00", ((TextView) view.findViewById(R.id.item_discount_txt)).getText().toString());
        // "1/2" means the first of the dish's two images is showing.
        assertEquals("1/2", ((TextView) view.findViewById(R.id.text_indicator)).getText().toString());

        // Back returns to search, so the next openDetail types into the search field again.
        activity.onBackPressed();
        view = openDetail("beef").getView();
        assertEquals("Rs. 750.00", ((TextView) view.findViewById(R.id.item_price_txt)).getText().toString());

        // a dish the branch has run out of
        Dishes soldOut = new Gson().fromJson("{\"id\":\"9007\",\"name\":\"Mint\",\"desc\":\"\",\"img_url\":\"\",\"price\":\"300\",\"discount_price\":\"0\","
                + "\"base_price\":\"0\",\"max_stock_allowed\":\"10\",\"special_delivery_type\":\"0\",\"dish_options\":[],\"dish_images\":[],"
                + "\"dish_branch_stock\":{\"stock\":\"0\"}}", Dishes.class);
        // The hand-built dish has stock "0" and is opened through a direct fragment transaction,
        // bypassing search.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, DishDetailFragment.newInstance(soldOut, false)).commit();
        View selector = top().getView().findViewById(R.id.selector);
        // Both the add button and up are disabled, so no quantity can be entered.
        assertFalse(selector.findViewById(R.id.layout_add).isEnabled());
        assertFalse(selector.findViewById(R.id.up).isEnabled());
    }

    @Test
    public void favouriteTogglesBothWaysOnTheServer() throws Exception {
        logIn();
        openSearch();
        ImageView heart = openDetail("mint").getView().findViewById(R.id.image_favourite);
        assertEquals(R.drawable.icon_favorite, iconOf(heart));
        // Three clicks alternate add, remove and add again. Each checks the icon, the stub
        // server's users state and the Global array, which covers both directions and re-adding
        // after removal.
        for (int i = 0; i < 3; i++) {
            boolean adding = i % 2 == 0;
            heart.performClick();
            int expected = adding ? R.drawable.icon_favourite_mark : R.drawable.icon_favorite;
            // The heart changes only after the server answers, so the icon is polled until it
            // matches.
            assertEquals(expected, (int) await(() -> iconOf(heart) == expected ? expected : null));
            assertEquals(adding, StubServer.state("users").contains("\"dish_id\":\"9007\""));
            assertEquals(adding, Global.FAVOURITE_DISHES_ARRAY.contains("9007"));
        }
    }

    @Test
    public void favouriteWithoutSessionAsksToLogIn() throws Exception {
        openSearch();
        type("mint");
        // The heart in the search row and the one on the detail screen must both refuse without a
        // session.
        click(row(0), R.id.image_favourite);
        assertEquals(activity.getString(R.string.please_login_to_mark_favourite), ShadowToast.getTextOfLatestToast());
        // Reset so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        click(openDetail("mint").getView(), R.id.image_favourite);
        assertEquals(activity.getString(R.string.please_login_to_mark_favourite), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.state("users").contains("\"dish_id\":\"9007\""));
    }

    @Test
    public void rowAddsAndRemovesAPlainDish() throws Exception {
        openSearch();
        type("mint");
        click(row(0), R.id.layout_add);
        // A dish without options added from a row is stored under the "Simple" key.
        assertEquals(1, (int) cart("9007").get("Simple"));
        click(row(0), R.id.up);
        assertEquals(2, (int) cart("9007").get("Simple"));
        assertEquals("2", counter(row(0)));
        click(row(0), R.id.down);
        click(row(0), R.id.down);
        // Going from 2 down to 0 removes the dish id from both cart maps rather than leaving a
        // zero entry.
        assertFalse(Global.CART_ITEM_QUANTITY.containsKey("9007"));
        assertFalse(Global.CART_ITEM.containsKey("9007"));
    }

    @Test
    public void rowAddsOptionLinesAndLowersThemThroughTheCartLines() throws Exception {
        openSearch();
        type("french");
        // A dish with options opens the options dialog on both add and up; different choices
        // become separate lines (605 and 606), and the row counter sums them to 2.
        click(row(0), R.id.layout_add);
        chooseOptions("Garlic mayo");
        click(row(0), R.id.up);
        chooseOptions("BBQ");
        assertEquals(1, (int) cart("9004").get("9004-503:605"));
        assertEquals(1, (int) cart("9004").get("9004-503:606"));
        assertEquals("2", counter(row(0)));
        // With two lines, down opens the cart-lines dialog instead of lowering a quantity
        // directly.
        click(row(0), R.id.down);
        dropFirstLine();
        // Dropping a line removes its key from both maps, leaving only the BBQ line.
        assertEquals("[9004-503:606]", cart("9004").keySet().toString());
        assertEquals("[9004-503:606]", Global.CART_ITEM.get("9004").keySet().toString());
        assertEquals("1", counter(row(0)));
    }

    @Test
    public void aDishOfAnotherDeliveryTypeIsRefused() throws Exception {
        openSearch();
        type("mint");
        // Mint goes in first; cake is then refused with the mixed delivery-type alert, so the cart
        // keeps only 9007 and cake's row counter stays 0.
        click(row(0), R.id.layout_add);
        type("cake");
        click(row(0), R.id.layout_add);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("You cannot add take-away and delivery items together"));
        assertEquals("[9007]", Global.CART_ITEM_QUANTITY.keySet().toString());
        assertEquals("0", counter(row(0)));

        // the same rule on the detail screen
        View selector = openDetail("cake").getView().findViewById(R.id.selector);
        // The detail selector refuses the same dish, and its count stays 0.
        click(selector, R.id.layout_add);
        assertEquals("[9007]", Global.CART_ITEM_QUANTITY.keySet().toString());
        assertEquals(0, ((ValueSelector) selector).getCount());
    }

    @Test
    public void detailEditsTheCart() throws Exception {
        openSearch();
        View mint = openDetail("mint").getView().findViewById(R.id.selector);
        click(mint, R.id.layout_add);
        // From detail, a plain dish is keyed by its own id rather than "Simple".
        assertEquals(1, (int) cart("9007").get("9007"));
        assertEquals("1", counter(mint));
        click(mint, R.id.down);
        assertFalse(Global.CART_ITEM_QUANTITY.containsKey("9007"));
        activity.onBackPressed();

        View burger = openDetail("beef").getView().findViewById(R.id.selector);
        click(burger, R.id.layout_add);
        // Regular plus Cheese slice gives 501:601|502:603, and Large alone gives 501:602: one
        // option:sub pair per ticked group, joined by "|".
        chooseOptions("Regular", "Cheese slice");
        click(burger, R.id.up);
        chooseOptions("Large");
        assertEquals(1, (int) cart("9001").get("9001-501:601|502:603"));
        assertEquals(1, (int) cart("9001").get("9001-501:602"));
        assertEquals("2", counter(burger));
        click(burger, R.id.down);
        dropFirstLine();
        assertEquals("[9001-501:602]", cart("9001").keySet().toString());
        assertEquals("1", counter(burger));
    }

    @Test
    public void optionsDialogPricesTheLineAsCheckoutReadsIt() throws Exception {
        openSearch();
        type("beef");
        click(row(0), R.id.layout_add);
        // The same choices twice merge into one line with quantity 2 instead of a second line.
        chooseOptions("Large", "Cheese slice");
        click(row(0), R.id.up);
        chooseOptions("Large", "Cheese slice");
        // the dish's own 750 plus the ticked 150 and 50, in price and in the taxable amount
        Dishes line = Global.CART_ITEM.get("9001").get("9001-501:602|502:603");
        assertEquals(2, (int) cart("9001").get("9001-501:602|502:603"));
        assertEquals("950.0", line.getPrice());
        assertEquals("950.0", line.getTaxPrice());
        activity.onBackPressed();
        // After back, the home cart bar reads 2 × 950 = 1,900, and it is polled because it updates
        // asynchronously.
        assertEquals("Rs. 1,900.00", await(() -> cartBar("Rs. 1,900.00")));

        activity.findViewById(R.id.btn_search).performClick();
        // top() idles so search is showing before typing.
        top();
        type("french");
        click(row(0), R.id.layout_add);
        chooseOptions("Garlic mayo");
        activity.onBackPressed();
        // 2,150 − 1,900 leaves 250 for the fries line with Garlic mayo; the three items are two
        // burgers and one fries.
        assertEquals("Rs. 2,150.00", await(() -> cartBar("Rs. 2,150.00")));
        assertEquals("3 " + activity.getString(R.string.item_multi), ((TextView) activity.findViewById(R.id.text_item_cart)).getText().toString());
    }

    @Test
    public void rowsFollowCartChangesMadeElsewhere() throws Exception {
        openSearch();
        View selector = openDetail("mint").getView().findViewById(R.id.selector);
        click(selector, R.id.layout_add);
        click(selector, R.id.up);
        activity.onBackPressed();
        // Re-searching shows the quantity of 2 set on the detail screen in the row counter.
        assertEquals("2", counter(type("mint").getChildAt(0)));

        // another screen changes the cart and announces it
        cart("9007").put("9007", 5);
        // Rows re-read the Global cart on this event, so the counter shows 5 without typing again.
        LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
        idle();
        assertEquals("5", counter(row(0)));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void serverSearchPagesAndShowsItsMessages() throws Exception {
        SearchFragment search = openSearch();
        // With two results per page, "burger" needs a second page to reach its third result.
        search.pageSize = 2;
        RecyclerView list = type("burger");
        // Advances the main looper a full second so delayed work posted by typing runs before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Calls the scroll callback directly, with the vertical position moving from 0 to 1, to
        // ask for the next page.
        search.onScrollChanged(activity.findViewById(R.id.scrollView), 0, 1, 0, 0);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // After the last page, endReached stops further loading.
        assertTrue(search.endReached);

        View error = activity.findViewById(R.id.layout_error);
        type("zzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A query with no results clears the adapter and shows the error layout.
        await(() -> list.getAdapter() == null && error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        type("");
        // Emptying the query keeps the error layout visible and hides the heading.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_heading).getVisibility());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void categoryOpensItsSections() throws Exception {
        openHome();
        RecyclerView categories = activity.findViewById(R.id.recycler_view_category);
        // Category rows fill in asynchronously after home loads.
        await(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        MenuFragment menu = (MenuFragment) top();
        TabLayout tabs = menu.getView().findViewById(R.id.tab_layout);
        // The menu screen shows one tab for each section of the chosen category.
        assertEquals(menu.menu.getAll_section().size(), tabs.getTabCount());
        assertEquals("Fast Food", ((TextView) menu.getView().findViewById(R.id.text_heading)).getText().toString());
    }
}
