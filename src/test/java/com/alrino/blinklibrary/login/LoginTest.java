/*
 * Robolectric tests of phone-number login, run against a local stub server. Each test opens
 * LoginActivity with chosen extras, types digits into PhoneLoginFragment with the country fixed to
 * PK, and taps login. It then drives whichever screen the server's answer leads to: the code
 * dialog for a known number, or the registration fragment for an unknown one. setUp resets the
 * server and logs out, so each test starts signed out. The static await helper, also used by
 * ProfileTest, pumps the main looper while replies arrive on other threads. Checks read Global
 * fields, the activity's result and the stub server's JSON state.
 */
package com.alrino.blinklibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.LoginActivity;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.api.MainFragment;
import com.alrino.blinklibrary.api.PhoneLoginFragment;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The full number the dialog note and StubServer.lastOtp use when open() is given "3001234567"
     * with PK selected, so the PK code is placed in front of the typed ten digits.
     */
    static final String ALI = "923001234567";
    /**
     * Held so tearDown can destroy the activity. It stays null if a test fails before open()
     * builds it.
     */
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        // Starts the server if needed and wipes its state, so codes issued and users registered by
        // an earlier test are not seen by this one.
        StubServer.ensureStarted();
        StubServer.reset();
        // Signs out whatever an earlier test signed in. The assertion that Global.SESSION stays
        // empty after a wrong code depends on starting this way.
        Utility.logOut(Global.CONTEXT);
    }

    @After
    public void tearDown() {
        // Skips a controller that was never built or is already destroyed, and tears down any
        // other.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    // idles the main looper until the value is there (non-null, not false), 5 s at most
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T v = value.get();
        // Gives up after 100 rounds and returns the last value as it is, so callers must assert on
        // it. Each round sleeps 50 ms of real time for background network threads and advances the
        // looper clock by 100 ms, so delayed posts of up to about 10 s of simulated time can run.
        for (int i = 0; i < 100 && (v == null || Boolean.FALSE.equals(v)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = value.get();
        }
        return v;
    }

    private PhoneLoginFragment open(Intent extras, String digits) {
        // setClass is applied to the caller's intent, so its extras reach LoginActivity. setup()
        // runs create, start and resume, so the fragment is in the frame before it is looked up.
        controller = Robolectric.buildActivity(LoginActivity.class, extras.setClass(Global.CONTEXT, LoginActivity.class)).setup();
        PhoneLoginFragment login = (PhoneLoginFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Fixing the country means the typed local digits are joined with the PK code, giving ALI
        // for "3001234567".
        login.countryPicker.setCountryForNameCode("PK");
        ((EditText) login.getView().findViewById(R.id.text_contact)).setText(digits);
        // The click only sends the request. Callers wait for what follows.
        login.getView().findViewById(R.id.btn_login).performClick();
        return login;
    }

    private PhoneLoginFragment askCode(Intent extras) throws InterruptedException {
        PhoneLoginFragment login = open(extras, "3001234567");
        // verifyDialog is set only after the server has answered the code request, so once it is
        // non-null lastOtp has a code to return.
        await(() -> login.verifyDialog != null);
        return login;
    }

    private static void submit(PhoneLoginFragment login, String code) {
        ((EditText) login.verifyDialog.findViewById(R.id.text_code)).setText(code);
        login.verifyDialog.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void issuedCodeLogsInAndReturnsToTheCart() throws Exception {
        // With the CART_INTENT extra, a successful login finishes the activity with a result that
        // carries the extra back, as checked below, instead of starting the home.
        PhoneLoginFragment login = askCode(new Intent().putExtra("CART_INTENT", "CART_INTENT"));
        // The dialog's note names the full international number, not the ten digits that were
        // typed.
        assertTrue(((TextView) login.verifyDialog.findViewById(R.id.text_note)).getText().toString().contains(ALI));
        submit(login, StubServer.lastOtp(ALI));
        LoginActivity activity = controller.get();
        // Polled because login completes only after the verify request returns on a background
        // thread.
        assertTrue(await(activity::isFinishing));
        assertEquals("Ali Khan", Global.USERNAME);
        assertFalse(Global.SESSION.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("CART_INTENT", shadowOf(activity).getResultIntent().getStringExtra("CART_INTENT"));
        // the push token went out as the device id
        assertTrue(StubServer.state("users").contains("\"udid\":\"" + Global.DEVICE_ID + "\""));
    }

    @Test
    public void loginFromTheSplashGoesOnToTheHome() throws Exception {
        submit(askCode(new Intent().putExtra("fromSplash", true)), StubServer.lastOtp(ALI));
        // getNextStartedActivity returns null until the home has been started, so await keeps
        // pumping the looper until then.
        Intent next = await(shadowOf(controller.get())::getNextStartedActivity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the cart case, coming from the splash starts MainActivity and leaves the login
        // activity running.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void invalidNumberEmptyCodeAndWrongCodeShowTheirMessages() throws Exception {
        // Three digits are rejected on the spot with a toast, and no code request is sent.
        PhoneLoginFragment login = open(new Intent(), "300");
        assertEquals(Global.CONTEXT.getString(R.string.please_enter_correct_phone_number), ShadowToast.getTextOfLatestToast());

        ((EditText) login.getView().findViewById(R.id.text_contact)).setText("3001234567");
        login.getView().findViewById(R.id.btn_login).performClick();
        await(() -> login.verifyDialog != null);
        // An empty code is refused locally, and the dialog stays open for another try.
        submit(login, "");
        assertEquals(Global.CONTEXT.getString(R.string.field_cannot_be_left_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(login.verifyDialog.isShowing());

        // Picks a code certain to differ from the issued one: if the server issued "1111" it sends
        // "2222", otherwise "1111".
        submit(login, StubServer.lastOtp(ALI).equals("1111") ? "2222" : "1111");
        // This text comes back from the server asynchronously, so it is awaited rather than read
        // at once.
        assertTrue(await(() -> "The code you entered is not correct.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Global.SESSION.isEmpty());
    }

    @Test
    public void resendUnlocksAfterItsCountdownAndCallMeAsksForACall() throws Exception {
        PhoneLoginFragment login = askCode(new Intent());
        TextView resend = login.verifyDialog.findViewById(R.id.btn_resend_sms);
        // While the countdown runs, the resend button has no click listener at all.
        assertFalse(resend.hasOnClickListeners());
        // Advancing 45 s of simulated time carries the countdown to its end, after which the label
        // reads resend_sms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(Global.CONTEXT.getString(R.string.resend_sms), resend.getText().toString());

        resend.performClick();
        // A tap takes the listener away again, so a second resend has to wait for a new countdown.
        assertFalse(resend.hasOnClickListeners());
        // The dialog shown for the resend must close before "call me" is tapped.
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        login.verifyDialog.findViewById(R.id.btn_call_me).performClick();
        // The call request is stored in the stub's otps state with type "1". Waiting for that
        // entry means its code is now the one lastOtp returns.
        assertTrue(await(() -> StubServer.state("otps").contains("\"type\":\"1\"")));
        // the code of the call logs in
        submit(login, StubServer.lastOtp(ALI));
        assertTrue(await(controller.get()::isFinishing));
    }

    @Test
    public void unknownNumberRegistersAndLogsIn() throws Exception {
        open(new Intent().putExtra("CART_INTENT", "CART_INTENT"), "3451112233");
        // An unknown number makes MainFragment replace the login fragment. The lambda returns null
        // until then, so await keeps polling.
        MainFragment register = await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof MainFragment
                ? (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) : null);
        register.getView().findViewById(R.id.btn_register).performClick();
        // With name and email empty, the form is refused locally before any request is sent.
        assertEquals(Global.CONTEXT.getString(R.string.field_cannot_be_left_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) register.getView().findViewById(R.id.text_name)).setText("Bilal Raza");
        ((EditText) register.getView().findViewById(R.id.text_email)).setText("bilal@example.com");
        register.getView().findViewById(R.id.btn_register).performClick();
        assertTrue(await(controller.get()::isFinishing));
        assertEquals("Bilal Raza", Global.USERNAME);
        // The stored contact is the full number built from PK and the typed digits "3451112233".
        assertEquals("923451112233", Global.CONTACT_NUM);
        assertFalse(Global.SESSION.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }
}
