/*
 * Runs end-to-end checkout tests that drive MainActivity under Robolectric against the stub
 * server. Each test reads the outcome from the cart's views, dialogs and toasts, or from the
 * orders the server recorded. setUp resets the server and the Global statics that the app's
 * screens share. open() does what home would have done by itself: for a logged-in user it
 * completes the OTP login through direct API calls. It then fetches the selected location and
 * restaurant into Global, starts MainActivity, waits for the menu, adds lines through the search
 * screen, and opens CartFragment2 once its server data has arrived. Helpers idle the main looper
 * after every click because the app posts its work there.
 */
package com.alrino.blinklibrary.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.api.AddressListFragment;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.CartFragment2;
import com.alrino.blinklibrary.api.RestaurantMenuFragment;
import com.alrino.blinklibrary.api.SlideDateTimeDialog;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.category.RestaurantBranches;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

// The checkout opened from home's cart bar, against the stub server.
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * controller is kept so tearDown can finish the activity; cart is the fragment every test
     * drives.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CartFragment2 cart;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        // The app's screens read and write these statics across screens and across tests, so each
        // test starts with no session and an empty cart, card, card list, address list and menu.
        Global.SESSION = "";
        Global.CART_ITEM.clear();
        Global.CART_ITEM_QUANTITY.clear();
        Global.CARD = null;
        Global.CARD_LIST = new ArrayList<>();
        Global.ADDRESS_LIST = new ArrayList<>();
        Global.MENU_RESPONSE = new ArrayList<>();
        at(14, 30);
    }

    @After
    public void tearDown() {
        // Skipped when the activity is already destroyed, since a test may call tearDown itself
        // before opening a second cart.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // lets the home screen's pending animations end while its restaurant is still set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // opening hours are checked against this clock; 2:30 PM lies in every day's first shift
    private static void at(int hour, int minute) {
        // Only the time of day is set; the date stays the current one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        MyApplication.currentCalendar = calendar;
    }

    // a line added as a user adds it from home: search, the dish's row, then its options dialog
    private void add(String search, int quantity, String... options) {
        // Opens search, types the term and presses add on the first result. In the options dialog
        // it ticks each checkbox whose label starts with one of the options, raises the quantity,
        // adds the line and goes back.
        click(R.id.btn_search);
        ((EditText) activity.findViewById(R.id.text_search)).setText(search);
        firstRow().findViewById(R.id.layout_add).performClick();
        // past the search screen's delayed keyboard call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup boxes = dialog.findViewById(R.id.layout_options);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            for (String option : options) {
                // Matching by label prefix means an option need only be named by its start; an
                // option that matches no box is silently skipped.
                if (boxes.getChildAt(i) instanceof CheckBox && ((CheckBox) boxes.getChildAt(i)).getText().toString().startsWith(option))
                    ((CheckBox) boxes.getChildAt(i)).setChecked(true);
            }
        }
        // Presses up quantity - 1 times, so 1 presses nothing and 2 presses once; this assumes the
        // dialog starts at one.
        for (int i = 1; i < quantity; i++) dialog.findViewById(R.id.up).performClick();
        dialog.findViewById(R.id.btn_add).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> Response<T> call(Function<String, Call<T>> request) throws IOException {
        // The request is built once with an empty header only to be signed, then built again with
        // that header and executed synchronously on the test thread.
        return request.apply(Utility.getAuthentication(request.apply("").request())).execute();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of idling plus 50 ms of real sleep, about 5 s. One last idle runs
        // anything the final answer posted, and the failure message carries the latest toast to
        // show where the flow stopped.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private void open(String mode, boolean loggedIn, int burgers) throws Exception {
        // A cart of one beef line at the given quantity with the Regular option.
        open(mode, loggedIn, null, () -> add("beef", burgers, "Regular"));
    }

    private void open(String mode, boolean loggedIn, Runnable beforeCart, Runnable lines) throws Exception {
        ApiService api = ApiClient.getApiService();
        if (loggedIn) {
            // The same body map is reused. sendOtp makes the stub server issue a code, lastOtp
            // reads it back, and verifyOtp, with the code added, returns the session in its
            // Session header.
            HashMap<String, String> body = new HashMap<>();
            body.put("number", "923001234567");
            body.put("type", "0");
            call(a -> api.sendOtp(a, body));
            body.put("otp", StubServer.lastOtp("923001234567"));
            Global.SESSION = call(a -> api.verifyOtp(a, body)).headers().get("Session");
            Global.USERNAME = "Ali Khan";
            Global.CONTACT_NUM = "923001234567";
        }
        Global.ORDER_MODE = mode;
        // Delivery looks up the geofenced location and the other modes the plain one; the first
        // city in the response becomes the selected location.
        Global.SELECTED_LOCATION = (mode.equals("Delivery") ? call(a -> api.getRestaurantGeofence(a, "55018", "101", "201", "Karachi"))
                : call(a -> api.getRestaurantLocation(a, "55018", "101", "Karachi"))).body().getData().getCities().get(0);
        Global.LATITUDE = 24.8138;
        Global.LONGITUDE = 67.0300;
        Global.REST_BRANCH_ID = 101;
        // the restaurant as home keeps it once loaded
        Global.RESTAURANT = call(a -> api.getRestaurant(a, 55018, 101)).body().getData();
        // Runs after the restaurant is in Global and before any screen exists, so it can change
        // what the screens will read.
        if (beforeCart != null) beforeCart.run();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // add() searches the menu, so the menu must have loaded first.
        await(() -> !Global.MENU_RESPONSE.isEmpty());
        lines.run();
        if (loggedIn) {
            click(R.id.layout_cart);
        } else {
            // a guest who skipped login comes back to the cart this way
            top().onActivityResult(62037, Activity.RESULT_OK, new Intent().putExtra("CART_INTENT", "CART_INTENT"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        cart = (CartFragment2) top();
        // The cart is ready once the card discounts are in. For a logged-in user only, it also
        // waits until the wallet shows and the saved cards have loaded; a guest has neither.
        await(() -> cart.cardDiscounts.size() > 0 && (!loggedIn || cart.walletText.getVisibility() == View.VISIBLE && Global.CARD_LIST.size() > 0));
    }

    private Fragment top() {
        // The screen on top is whichever fragment fills the main frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private ArrayList<String> chooser() {
        // Opens the payment dialog and leaves it open, returning its row titles in order; choose
        // then clicks the row at the same index in that same dialog.
        click(R.id.layout_payment);
        LinearLayout rows = dialog().findViewById(R.id.layout_methods);
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        return labels;
    }

    private void choose(String label) {
        // A label that is not offered gives -1, and getChildAt then returns no row, so the click
        // fails.
        int row = chooser().indexOf(label);
        ((LinearLayout) dialog().findViewById(R.id.layout_methods)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog placeAndConfirm(int button) throws Exception {
        // Expects the are-you-sure dialog and confirms it. It then waits until a newer dialog
        // replaces that one and returns it: either the success dialog or the code verification
        // dialog.
        click(button);
        AlertDialog confirm = dialog();
        assertEquals(activity.getString(R.string.are_you_sure_you_want_to_place_this_order), message(confirm));
        answer(confirm, DialogInterface.BUTTON_POSITIVE);
        await(() -> dialog() != confirm);
        return dialog();
    }

    private AlertDialog applyPromo(String code) throws Exception {
        // A new alert dialog means the code was refused, and that dialog is returned. Otherwise
        // the wait ends when the discount or cash-back row shows, and null comes back.
        AlertDialog before = dialog();
        ((EditText) activity.findViewById(R.id.text_promo)).setText(code);
        click(R.id.btn_apply_promo);
        await(() -> dialog() != before || cart.discountLayout.getVisibility() == View.VISIBLE || cart.cashBackLayout.getVisibility() == View.VISIBLE);
        return dialog() != before ? dialog() : null;
    }

    private static JsonObject lastOrder() {
        // The stub server's orders state is a JSON array in arrival order, so the last element is
        // the order just placed; an empty array makes get throw.
        JsonArray orders = JsonParser.parseString(StubServer.state("orders")).getAsJsonArray();
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private View firstRow() {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand at 1000 by up to 2000 pixels so its adapter
        // binds rows and child 0 is the first line.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(0);
    }

    private void step(boolean up) {
        // Presses up or down on the first line's quantity, which makes the cart recompute its
        // totals.
        firstRow().findViewById(up ? R.id.up : R.id.down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTotalsAndRecomputesThemWhenALineChanges() throws Exception {
        open("Delivery", true, null, () -> {
            add("beef", 2, "Large", "Cheese slice");
            add("french", 1, "Garlic mayo");
        });
        // 2 x (750 + 150 + 50) + 250; Karachi's 13% of the lines' taxable amounts; free delivery from 2,000; FBR charge
        assertEquals("2,150.00", text(R.id.text_sub_total));
        assertEquals("Tax (13.0%)", text(R.id.text_tax_percent));
        assertEquals("Grand total (Incl. 13% Tax)", text(R.id.text_label_grand_total));
        assertEquals("279.50", text(R.id.text_tax));
        assertEquals("0.00", text(R.id.text_delivery_charge));
        assertEquals("You've got free delivery", text(R.id.text_delivery_label));
        assertEquals("1", text(R.id.text_pos_fbr_charge));
        // 2,150 + 279.50 tax + 0 delivery + 1 = 2,430.50.
        assertEquals("2,430.50", text(R.id.text_grand_total));

        // Down on the burger line takes it from 2 to 1, so the subtotal is 950 + 250 = 1,200 and
        // 13% tax is 156. Below 2,000 delivery costs 150, leaving 800 to reach free delivery, and
        // the total is 1,200 + 156 + 150 + 1 = 1,507.
        step(false);
        assertEquals(1, (int) Global.CART_ITEM_QUANTITY.get("9001").get("9001-501:602|502:603"));
        assertEquals("1,200.00", text(R.id.text_sub_total));
        assertEquals("150.00", text(R.id.text_delivery_charge));
        assertEquals("Add products worth Rs. 800.00 more to get free delivery", text(R.id.text_delivery_label));
        assertEquals("1,507.00", text(R.id.text_grand_total));
    }

    @Test
    public void fixedItemTaxesAddUp() throws Exception {
        open("Delivery", true, null, () -> {
            add("beef", 1, "Regular");
            add("french", 1, "Garlic mayo");
        });
        // both dishes carry a fixed tax of 20 in place of the percentage
        for (LinkedHashMap<String, Dishes> lines : Global.CART_ITEM.values())
            for (Dishes dish : lines.values()) dish.setTax_amount("20");
        // step(true) raises the burger to 2 only to make the cart recompute; the expected 40 is
        // one 20 per line, not per unit.
        step(true);
        assertEquals("40.00", text(R.id.text_tax));
    }

    @Test
    public void aRefusedOrderRepricesTheCartFromTheServer() throws Exception {
        open("Delivery", true, null, () -> add("beef", 1, "Large"));
        // the line as an older menu priced it
        Dishes line = Global.CART_ITEM.get("9001").values().iterator().next();
        // With its price changed on the device, the line no longer matches the server, which
        // refuses the order; the cart is then refilled with the server's prices.
        line.setPrice("850");
        line.setTaxPrice("850");
        choose("Cash on Delivery");
        click(R.id.layout_place_order);
        // placeAndConfirm is not used here because it waits for a new dialog, and a refused order
        // shows only a toast.
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> "Some items in your cart have changed. Please review your cart.".equals(ShadowToast.getTextOfLatestToast()));
        // 750 + Large's 150, and 13% of that
        assertEquals("900.00", text(R.id.text_sub_total));
        assertEquals("117.00", text(R.id.text_tax));
    }

    @Test
    public void clearCartEmptiesItAndLeaves() throws Exception {
        open("Delivery", true, 2);
        // Confirming the delete empties Global's cart and returns to the restaurant menu.
        click(R.id.btn_delete);
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Global.CART_ITEM.isEmpty());
        assertTrue(top() instanceof RestaurantMenuFragment);
    }

    @Test
    public void deliveryTakesTheSavedAddressInTheAreaOrOneFromTheList() throws Exception {
        open("Delivery", true, 1);
        // The button reads Change once a saved address inside the delivery area has been picked,
        // and the order data then holds that area's delivery time.
        await(() -> text(R.id.btn_select_address).equals("Change"));
        assertEquals("B-14, Street 3, Block 5, Clifton, Karachi", text(R.id.text_address));
        assertEquals("45", cart.orderData.get("DELIVERY_TIME"));
        click(R.id.btn_select_address);
        assertTrue(top() instanceof AddressListFragment);
    }

    @Test
    public void pickUpAndDineInShowTheBranch() throws Exception {
        open("Pick-Up", true, 1);
        assertTrue(text(R.id.text_address).startsWith("This is a take away order"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_delivery_charge).getVisibility());
        click(R.id.btn_select_address);
        // For pick-up, the address button opens a map view toward the same coordinates open() put
        // in Global.
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=24.8138,67.0300", maps.getDataString());
        // The first activity is finished before the cart is opened again in Dine-In mode.
        tearDown();
        open("Dine-In", true, 1);
        assertTrue(text(R.id.text_address).startsWith("This is a dine in order"));
        assertEquals("Show on map", text(R.id.btn_select_address));
    }

    @Test
    public void preOrderOnlyBranchNeedsAPickedTimeWhichGoesIntoTheOrder() throws Exception {
        // the branch takes pre-orders only (the data has no such branch; the model has no setter)
        open("Delivery", true, () -> {
            // Written before MainActivity starts, so every screen reads the branch as pre-order
            // only.
            try {
                Field preOrderOnly = RestaurantBranches.class.getDeclaredField("isPreOrderOnly");
                preOrderOnly.setAccessible(true);
                preOrderOnly.set(Global.RESTAURANT.getRestaurant_branches().get(0), "1");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }, () -> add("beef", 1, "Regular"));
        // Waits for the delivery address, which the cart picks once its data has loaded.
        await(() -> cart.orderData.containsKey("DELIVERY_ADDRESS_ID"));
        assertEquals("Select delivery time", text(R.id.text_delivery_time));
        String note = text(R.id.text_timing_note);
        assertTrue(note, note.matches("Note: your order will be delivered between (11:00 AM|02:00 PM) to (03:00 PM|04:00 PM) & 06:00 PM to 11:(30|59) PM"));
        choose("Cash on Delivery");
        click(R.id.layout_place_order);
        // Placing without a picked time is stopped by a toast, before any confirmation dialog.
        assertEquals("Select delivery time", ShadowToast.getTextOfLatestToast());

        click(R.id.layout_delivery_time);
        SlideDateTimeDialog picker = (SlideDateTimeDialog) activity.getSupportFragmentManager().findFragmentByTag("tagSlideDateTimeDialogFragment");
        // The picker's positive button accepts its default choice, which the assertion below
        // expects at 03:30 PM.
        answer((AlertDialog) picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        String picked = text(R.id.text_delivery_time);
        assertTrue(picked, picked.matches("\\d{1,2} \\w{3}, \\d{4} at 03:30 PM"));

        assertEquals("Success", shadowOf(placeAndConfirm(R.id.layout_place_order)).getTitle().toString());
        JsonObject request = lastOrder().getAsJsonObject("request");
        assertEquals("1", request.get("delivery_type").getAsString());
        // The order sends the time as shown, with " at" replaced by a comma, so D Mon, YYYY at
        // 03:30 PM becomes D Mon, YYYY, 03:30 PM. delivery_type is 1 here, where an ordinary order
        // sends 0.
        assertEquals(picked.replace(" at", ","), request.get("preorder_deliveryTime").getAsString());
    }

    @Test
    public void outsideTheShiftsThePlaceOrderMessageNamesBothShifts() throws Exception {
        // 4:30 PM falls after the first shift ends, at either of its accepted end times, and
        // before the second shift opens at 06:00 PM.
        at(16, 30);
        open("Delivery", true, 1);
        choose("Cash on Delivery");
        click(R.id.layout_place_order);
        String hours = message(dialog());
        assertTrue(hours, hours.matches("Sorry.* between (11:00 AM|02:00 PM) to (03:00 PM|04:00 PM) & 06:00 PM to 11:(30|59) PM only\\."));
    }

    @Test
    public void paymentChooserOffersBranchMethodsAndTheSavedCard() throws Exception {
        open("Delivery", true, 1);
        assertEquals(Arrays.asList("Cash on Delivery", "Credit/Debit Card", "424242xxxxxx4242"), chooser());
        // Cancelling closes the chooser so that choose can open a fresh one.
        answer(dialog(), DialogInterface.BUTTON_NEGATIVE);

        choose("Credit/Debit Card");
        assertEquals("Credit/Debit Card", text(R.id.text_payment));
        // Card and cash label the tax differently, 13% against 13.0%, and the payment icon follows
        // the chosen method.
        assertEquals("Tax (13%)", text(R.id.text_tax_percent));
        assertEquals(R.drawable.logo_card, shadowOf(((ImageView) activity.findViewById(R.id.image_cash)).getDrawable()).getCreatedFromResId());

        // the saved card's bin has an offer: 15% of 750
        choose("424242xxxxxx4242");
        // The saved card is recorded as payment type -5, and its bin discount row appears.
        assertEquals(-5, cart.paymentType);
        assertEquals(View.VISIBLE, cart.cardDiscountLayout.getVisibility());
        assertEquals("112.50", text(R.id.text_card_discount));

        choose("Cash on Delivery");
        assertEquals(R.drawable.logo_cash, shadowOf(((ImageView) activity.findViewById(R.id.image_cash)).getDrawable()).getCreatedFromResId());
        assertEquals("Tax (13.0%)", text(R.id.text_tax_percent));
        // Going back to cash restores the cash icon and label and hides the card discount.
        assertEquals(View.GONE, cart.cardDiscountLayout.getVisibility());
    }

    @Test
    public void promoCodesGiveTheirDiscountOrSayWhyNot() throws Exception {
        open("Delivery", true, 2);
        // Each refusal comes back as an alert dialog carrying its reason.
        assertEquals("This promo code is not valid.", message(applyPromo("WRONG")));
        assertEquals("Promo not applicable on this restaurant", message(applyPromo("OTHERS20")));

        assertNull(applyPromo("SAVE10"));
        // No dialog means the code applied: 150 is a tenth of the two burgers' 1,500, and the
        // promo adapter lists a single dish.
        assertEquals("150.00", text(R.id.text_discount));
        assertEquals(1, cart.promoAdapter.dishes.size());
        assertEquals("9006", cart.promoAdapter.dishes.get(0).getId());

        assertNull(applyPromo("CASHBACK100"));
        // The cash-back code replaces the discount: its row shows 100 and the discount row is
        // hidden.
        assertEquals("100.00", text(R.id.text_cash_back));
        assertEquals(View.GONE, cart.discountLayout.getVisibility());

        // a changed line drops the promo; at 750 the 1000 minimum is not met
        step(false);
        assertEquals(View.GONE, cart.cashBackLayout.getVisibility());
        assertEquals("Minimum order amount to use this promo is Rs. 1000.0", message(applyPromo("SAVE10")));
    }

    @Test
    public void walletAndLoyaltySwitchesDeductLoyaltyFirstThenWallet() throws Exception {
        open("Delivery", true, 2);
        // Two Regular burgers give 1,500 + 195 tax + 150 delivery + 1 = 1,846.
        assertEquals("Rs. 500.00", text(R.id.text_wallet));
        assertEquals("120.00 Points", text(R.id.text_loyalty));
        assertEquals("1,846.00", text(R.id.text_grand_total));

        // Loyalty's 120 comes off first, taking 1,846 to 1,726; the wallet's 500 then takes it to
        // 1,226.
        click(R.id.switch_loyalty);
        assertEquals("120.00", text(R.id.text_loyalty_points));
        assertEquals("1,726.00", text(R.id.text_grand_total));
        click(R.id.switch_wallet);
        assertEquals("500.00", text(R.id.text_wallet_amount));
        assertEquals("1,226.00", text(R.id.text_grand_total));
    }

    @Test
    public void loggedInCashOrderReachesTheServerAndEndsAtHome() throws Exception {
        open("Delivery", true, null, () -> {
            add("beef", 2, "Large", "Cheese slice");
            add("french", 1, "Garlic mayo");
        });
        // Placing needs the delivery address, which the cart fills in after loading.
        await(() -> cart.orderData.containsKey("DELIVERY_ADDRESS_ID"));
        choose("Cash on Delivery");
        AlertDialog success = placeAndConfirm(R.id.layout_place_order);
        assertEquals("Success", shadowOf(success).getTitle().toString());

        JsonObject order = lastOrder();
        JsonObject line = order.getAsJsonObject("request").getAsJsonArray("orderDetails").get(0).getAsJsonObject();
        // The recorded order holds the cash payment type, the total and subtotal as displayed, and
        // delivery_type 0. Its first line carries the dish, both chosen sub-option ids, and a
        // price of 2 × 950 = 1,900.
        assertEquals("COD", order.get("payment_type").getAsString());
        assertEquals("2430.50", order.get("totalprice").getAsString());
        assertEquals("2150.0", order.getAsJsonObject("request").get("actual_subtotal").getAsString());
        assertEquals("0", order.get("delivery_type").getAsString());
        assertEquals("9001", line.get("dishId").getAsString());
        assertEquals("[602,603]", line.get("selectedSubOptionsIds").getAsString());
        assertEquals("1900.00", line.get("price").getAsString());

        // Accepting the success dialog empties the cart and returns to the menu.
        answer(success, DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof RestaurantMenuFragment);
        assertTrue(Global.CART_ITEM.isEmpty());
    }

    @Test
    public void orderWithAnAppliedPromoCarriesItsCodeAndDiscount() throws Exception {
        open("Delivery", true, 2);
        await(() -> cart.orderData.containsKey("DELIVERY_ADDRESS_ID"));
        // SAVE10 takes 150 off the 1,500 subtotal, and the order request carries both the code and
        // that amount.
        applyPromo("SAVE10");
        choose("Cash on Delivery");
        assertEquals("Success", shadowOf(placeAndConfirm(R.id.layout_place_order)).getTitle().toString());
        JsonObject request = lastOrder().getAsJsonObject("request");
        assertEquals("SAVE10", request.get("promo_code").getAsString());
        assertEquals("150.00", request.get("promo_discount").getAsString());
    }

    @Test
    public void guestOrderIsPlacedOnceTheSmsCodeIsVerified() throws Exception {
        open("Delivery", false, 1);
        ((EditText) activity.findViewById(R.id.editText_name)).setText("Guest Buyer");
        // The guest's name and number go into the cart's form. The picker supplies the country
        // code, which the order joins to the number behind a plus.
        cart.countryCodePicker.setCountryForPhoneCode(92);
        ((EditText) activity.findViewById(R.id.editText_contact)).setText("3001234567");
        // the guest address screen answers with one address
        cart.onAddressesReceived(new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                "{id:'0',house_num:'7',street:'',addressText:'Block 2, Clifton',lat:'24.8150',lng:'67.0310'}", AddressData.class))));
        choose("Cash on Delivery");

        // A guest order asks for a text message code after the confirmation, so placeAndConfirm
        // returns the verification dialog.
        AlertDialog verification = placeAndConfirm(R.id.btn_place_order);
        TextView code = verification.findViewById(R.id.text_code);
        // A wrong code only shows a toast and keeps the dialog open.
        code.setText("0000");
        int toasts = ShadowToast.shownToastCount();
        verification.findViewById(R.id.btn_submit).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(verification.isShowing());

        // The code the stub server sent to the guest's number completes the order, which then
        // carries a non-empty guest token.
        code.setText(StubServer.lastOtp("923001234567"));
        verification.findViewById(R.id.btn_submit).performClick();
        await(() -> dialog() != verification);
        assertEquals("Success", shadowOf(dialog()).getTitle().toString());
        JsonObject order = lastOrder();
        assertNotEquals("", order.get("guest_token").getAsString());
        assertEquals("+923001234567", order.getAsJsonObject("request").get("customer_phone").getAsString());
    }
}
