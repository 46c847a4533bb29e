/*
 * Robolectric tests of the profile screen and each screen reached from it, run as a signed-in user
 * against the stub server. setUp clears shared preferences and Global values left by other test
 * classes, and signs in through ApiService directly rather than the login UI. It then saves a
 * delivery area, starts SplashActivity, builds MainActivity from the intent the splash started for
 * a result, waits for the restaurant to load and taps the profile button. Tests move through
 * screens with open(), which clicks a view in the current fragment and returns whatever the frame
 * holds once the looper has idled. The splash is kept alive so the logout test can hand the home's
 * result back to it.
 */
package com.alrino.blinklibrary.login;

import static com.alrino.blinklibrary.login.LoginTest.ALI;
import static com.alrino.blinklibrary.login.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.LoginActivity;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.activities.SplashActivity;
import com.alrino.blinklibrary.api.AddressListFragment;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.FavouriteFragment;
import com.alrino.blinklibrary.api.LanguageFragment;
import com.alrino.blinklibrary.api.ProfileFragment;
import com.alrino.blinklibrary.api.WebViewFragment;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ActivityController<SplashActivity> splash;
    /**
     * Kept so the logout test can give the home's result back to the splash as the answer to this
     * request.
     */
    private ShadowActivity.IntentForResult toHome;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        // Wipes the app_data preferences, so the splash restores nothing saved by an earlier test
        // except what this setUp writes.
        Global.CONTEXT.getSharedPreferences("app_data", 0).edit().clear().commit();
        // what an earlier test's home left behind
        Global.RESTAURANT = null;
        Global.SELECTED_LOCATION = null;
        Global.BRANCH_RESPONSE = new LinkedHashMap<>();
        Global.MENU_RESPONSE = new ArrayList<>();
        Global.TRENDING_RESPONSE = new ArrayList<>();
        logIn();
        // a saved Delivery area: the splash restores it and starts the home, whose profile button opens the profile
        Utility.setLocationData(Global.CONTEXT, "55018", "101", "201", "Karachi", "Delivery");
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash starts the home for a result. Awaiting the IntentForResult yields the intent
        // the home is built from below.
        toHome = await(shadowOf(splash.get())::getNextStartedActivityForResult);
        // Robolectric records a started activity but never launches it, so the home is built
        // separately from that intent.
        home = Robolectric.buildActivity(MainActivity.class, toHome.intent).setup();
        // The profile button is tapped only after the home's restaurant data has arrived.
        await(() -> Global.RESTAURANT != null);
        top().getView().findViewById(R.id.btn_profile).performClick();
        await(() -> top() instanceof ProfileFragment);
    }

    @After
    public void tearDown() {
        // Tears down the home before the splash. The null check covers a setUp that failed before
        // either was built.
        for (ActivityController<?> c : new ActivityController<?>[]{home, splash}) {
            if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    // Ali logs in with the code the server sent, as the login screen does
    private static void logIn() throws Exception {
        ApiService s = ApiClient.getApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("number", ALI);
        body.put("type", "0");
        // Each call is built twice: first with an empty auth value, only so getAuthentication can
        // sign its request, then with that signature, and run synchronously. Type "0" makes the
        // server issue a code that lastOtp can read.
        s.sendOtp(Utility.getAuthentication(s.sendOtp("", body).request()), body).execute();
        body.put("otp", StubServer.lastOtp(ALI));
        body.put("udid", "t");
        Response<LoginResponse> r = s.verifyOtp(Utility.getAuthentication(s.verifyOtp("", body).request()), body).execute();
        // The session token arrives in the Session response header, not in the body, so it is
        // copied into the data before initSignInParam stores the sign-in.
        r.body().getData().setToken(r.headers().get("Session"));
        Utility.initSignInParam(Global.CONTEXT, r.body().getData());
    }

    private Fragment top() {
        // Idling first lets pending fragment transactions commit, so the frame reports the screen
        // that is current now.
        shadowOf(Looper.getMainLooper()).idle();
        return home.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private Fragment open(int row) {
        // The click only posts the fragment change. top() idles before reading the frame, so the
        // new screen is returned.
        top().getView().findViewById(row).performClick();
        return top();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private LinearLayout rows(Fragment screen, int count) throws InterruptedException {
        LinearLayout rows = screen.getView().findViewById(R.id.layout_rows);
        // Rows are filled after the server answers. This asserts that the count reaches exactly
        // count within await's 5 s.
        assertTrue(await(() -> rows.getChildCount() == count));
        return rows;
    }

    @Test
    public void profileShowsTheUserAndBalances() throws Exception {
        View profile = top().getView();
        assertEquals("Ali Khan", text(profile, R.id.text_name));
        assertEquals(ALI, text(profile, R.id.text_num));
        // The wallet view stays hidden until the balances have loaded.
        assertTrue(await(() -> profile.findViewById(R.id.text_wallet).getVisibility() == View.VISIBLE));
        // The expected figures, 500 and 120, are what the stub server returns for this user, run
        // through the app's own formatNumber so separators match.
        assertEquals("Rs. " + Utility.formatNumber(500), text(profile, R.id.text_wallet));
        assertEquals(Utility.formatNumber(120) + " " + Global.CONTEXT.getString(R.string.points), text(profile, R.id.text_loyalty));
    }

    @Test
    public void editProfileSavesAndTheProfileShowsTheNewName() throws Exception {
        View edit = open(R.id.btn_edit).getView();
        ((EditText) edit.findViewById(R.id.text_name)).setText("Ali Raza");
        edit.findViewById(R.id.btn_save).performClick();
        // The save returns to the profile only after the server accepts the change, hence the
        // wait.
        assertTrue(await(() -> top() instanceof ProfileFragment));
        assertEquals("Ali Raza", text(top().getView(), R.id.text_name));
        // Confirms the new name reached the server, not only the screen.
        assertTrue(StubServer.state("users").contains("\"name\":\"Ali Raza\""));
    }

    @Test
    public void ordersListsTheUsersOrders() throws Exception {
        LinearLayout rows = rows(open(R.id.layout_order), 1);
        assertEquals("#80001", text(rows.getChildAt(0), R.id.text_title));
    }

    @Test
    public void addressesAreListedAddedAndDeleted() throws Exception {
        Fragment screen = open(R.id.layout_address);
        LinearLayout rows = rows(screen, 1);
        screen.getView().findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog refuses an empty form locally.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(Global.CONTEXT.getString(R.string.field_cannot_be_left_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.text_house)).setText("C-7");
        ((EditText) dialog.findViewById(R.id.text_street)).setText("Zamzama");
        dialog.findViewById(R.id.btn_submit).performClick();
        // After a successful add, the list reloads with two rows.
        rows(screen, 2);

        // Deletes the first row, which holds the server's B-14 address, leaving the new address
        // first.
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        rows(screen, 1);
        assertEquals("C-7, Zamzama", text(rows.getChildAt(0), R.id.text_title));
        // Confirms the deletion reached the stub server's stored user.
        assertFalse(StubServer.state("users").contains("B-14"));
    }

    @Test
    public void checkoutTakesOnlyAnAddressInsideTheDeliveryArea() throws Exception {
        HashMap<String, String> orderData = new HashMap<>();
        // A one-element array, so the listener lambda can set a flag the test reads.
        boolean[] refreshed = {false};
        // Opened the way the checkout opens it. A picked address is written into orderData and
        // reported through listener.
        AddressListFragment screen = AddressListFragment.newInstance(true, orderData, Global.RESTAURANT);
        screen.listener = () -> refreshed[0] = true;
        // The back-stack entry is popped after a valid pick, so the profile under it is on top
        // again, as the last assertion shows.
        home.get().getSupportFragmentManager().beginTransaction().addToBackStack("CartFragment").replace(R.id.frameLayout, screen).commit();
        top();
        // With the cached geofence cleared, an address with these coordinates is refused with the
        // no-delivery toast, and listener is not called.
        Global.GLOBAL_GEOFENCE = null;
        screen.selectAddress(new Gson().fromJson("{\"id\":\"9\",\"house_num\":\"45\",\"lat\":\"31.5161\",\"lng\":\"74.3429\"}", AddressData.class));
        assertEquals(Global.CONTEXT.getString(R.string.sorry_this_restaurant_does_not_deliver_to_your_location), ShadowToast.getTextOfLatestToast());
        assertFalse(refreshed[0]);

        // The stored address inside the area is accepted. Its id, its text and the area's delivery
        // charge go into orderData, and the screen pops.
        rows(screen, 1).getChildAt(0).performClick();
        assertTrue(refreshed[0]);
        assertEquals("1", orderData.get("DELIVERY_ADDRESS_ID"));
        // The address text starts with the house number followed by the app's address_splitter
        // string.
        assertTrue(orderData.get("DELIVERY_ADDRESS").startsWith("B-14" + Global.CONTEXT.getString(R.string.address_splitter)));
        assertEquals("150", orderData.get("DELIVERY_CHARGE"));
        assertTrue(top() instanceof ProfileFragment);
    }

    @Test
    public void favouritesListTheMarkedDishes() throws Exception {
        FavouriteFragment screen = (FavouriteFragment) open(R.id.layout_favourite);
        // The adapter fills after the response arrives. The one favourite is dish 9002.
        assertTrue(await(() -> screen.dishAdapter.getItemCount() == 1));
        assertEquals("9002", screen.dishes.get(0).getId());
    }

    @Test
    public void cardsListTheSavedCards() throws Exception {
        LinearLayout rows = rows(open(R.id.layout_payment), 1);
        assertEquals("424242xxxxxx4242", text(rows.getChildAt(0), R.id.text_title));
        // Loading the card list also fills Global.CARD_LIST.
        assertEquals(1, Global.CARD_LIST.size());
    }

    @Test
    public void languageChangesTheAppsLanguage() throws Exception {
        LanguageFragment screen = (LanguageFragment) open(R.id.layout_language);
        MainActivity before = home.get();
        ((LinearLayout) screen.getView().findViewById(R.id.layout_rows)).getChildAt(1).performClick();
        assertEquals("ur", Utility.getLanguagePreferences());
        // Idling lets the recreation run. Afterwards the controller holds a new MainActivity whose
        // configuration uses the new locale.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, home.get());
        assertEquals("ur", home.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void passwordIsChanged() throws Exception {
        View screen = open(R.id.layout_password).getView();
        ((EditText) screen.findViewById(R.id.text_old_password)).setText("ali12345");
        ((EditText) screen.findViewById(R.id.text_new_password)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.text_confirm_password)).setText("newpass2");
        screen.findViewById(R.id.btn_save).performClick();
        // Differing new and confirm passwords are refused locally, before any request.
        assertEquals(Global.CONTEXT.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.text_confirm_password)).setText("newpass1");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(await(() -> top() instanceof ProfileFragment));
        // The success text is the server's message, shown once it answers.
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.state("users").contains("\"password\":\"newpass1\""));
    }

    @Test
    public void returnsLoadItsPage() throws Exception {
        WebViewFragment screen = (WebViewFragment) open(R.id.layout_return);
        // The WebView loads web_url plus "return/list" and sends the session as a Bearer
        // Authorization header.
        assertEquals(Global.CONTEXT.getString(R.string.web_url) + "return/list", shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("Bearer " + Global.SESSION, shadowOf(screen.webView).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndReturnsToLogin() throws Exception {
        // Saved before logout so the test can check that the server no longer lists this session.
        String session = Global.SESSION;
        top().getView().findViewById(R.id.layout_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Global.CONTEXT.getString(R.string.are_you_sure_you_want_to_logout), shadowOf(dialog).getMessage().toString());
        // The positive button confirms. The home then finishes with result extra "MainActivity"
        // set to "logOut".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(home.get()::isFinishing));
        assertEquals("", Global.SESSION);
        assertFalse(StubServer.state("sessions").contains(session));
        ShadowActivity shadowHome = shadowOf(home.get());
        assertEquals("logOut", shadowHome.getResultIntent().getStringExtra("MainActivity"));

        // Passes the home's result to the splash, as the system would. The splash then starts
        // LoginActivity.
        shadowOf(splash.get()).receiveResult(toHome.intent, shadowHome.getResultCode(), shadowHome.getResultIntent());
        Intent login = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void deleteAccountAsksThenRemovesTheUser() throws Exception {
        top().getView().findViewById(R.id.layout_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(home.get()::isFinishing));
        // Deleting the account finishes the home with RESULT_OK and empties the session. The
        // server no longer holds the number.
        assertEquals(Activity.RESULT_OK, shadowOf(home.get()).getResultCode());
        assertEquals("", Global.SESSION);
        assertFalse(StubServer.state("users").contains(ALI));
    }
}
