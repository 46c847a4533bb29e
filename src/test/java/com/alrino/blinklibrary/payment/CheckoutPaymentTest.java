/*
 * Robolectric tests of every payment path after an order is placed. setUp signs in through
 * ApiService, loads the geofence for a delivery area and sets the Global values the home reads. It
 * then starts MainActivity, waits for restaurant and menu, puts two of dish 9007 in the cart and
 * opens CartFragment2. Each test calls placeOrder with a payment type, which selects it, confirms
 * and accepts the dialog, and waits for cart.orderId. The test then drives the payment screen that
 * lands in the frame and judges the outcome by the latest toast, the success dialog, the top
 * fragment, or the text the app logged on the stub server's order, read through orderLog.
 * StubServer.setPaid and the static paid flags decide whether a payment succeeds.
 */
package com.alrino.blinklibrary.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.CardDiscountSubmitListener;
import com.alrino.blinklibrary.api.CardPaymentFragment;
import com.alrino.blinklibrary.api.CartFragment2;
import com.alrino.blinklibrary.api.ContactPaymentFragment;
import com.alrino.blinklibrary.api.ThreeDSecureFragment;
import com.alrino.blinklibrary.api.WebPaymentFragment;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.AllSubSection;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import mumbai.dev.sdkdubai.PaymentOptions;
import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;
import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDGooglePay;

// Paying for a placed order: a logged-in user's cart opened from home, the order placed through the
// checkout's confirm dialog, then each payment path against the stub server.
@RunWith(RobolectricTestRunner.class)
public class CheckoutPaymentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CartFragment2 cart;

    @After
    public void tearDown() {
        // its screens' broadcast receivers go with it, so later tests do not reach them
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        // Resets the paid flags on these payment classes, so a paid outcome one test sets does not
        // carry into the next.
        TPDGooglePay.paid = TPDCard.paid = PaymentOptions.paid = false;
        Global.CARD = null;
        Global.RESTAURANT = null; // other test classes in this JVM may leave theirs
        Global.MENU_RESPONSE.clear();
        Global.SESSION = "";
        ApiService api = ApiClient.getApiService();
        HashMap<String, String> body = new HashMap<>();
        // The number is used in its local form here, and lastOtp is keyed by the same string.
        body.put("number", "03001234567");
        body.put("type", "0");
        execute(auth -> api.sendOtp(auth, body));
        body.put("otp", StubServer.lastOtp("03001234567"));
        body.put("udid", "test");
        // The session comes from the Session response header of the verify call.
        Global.SESSION = execute(auth -> api.verifyOtp(auth, body)).headers().get("Session");
        // The geofence is fetched for the same area ids that setLocationData saves next. Its first
        // city becomes SELECTED_LOCATION.
        RestaurantGeofenceResponse location = execute(auth -> api.getRestaurantGeofence(auth, "55018", "101", "201", "Karachi")).body();
        Utility.setLocationData(RuntimeEnvironment.getApplication(), "55018", "101", "201", "Karachi", "Delivery");
        Global.ORDER_MODE = "Delivery";
        Global.SELECTED_LOCATION = location.getData().getCities().get(0);
        Global.REST_BRANCH_ID = 101;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // waitFor asserts that both restaurant and menu load within about 5 s.
        waitFor(() -> Global.RESTAURANT != null && !Global.MENU_RESPONSE.isEmpty());
        // The cart is emptied first, so it holds only the dish added below.
        Utility.removeCartItems(activity);
        // two of a plain dish from the loaded menu
        for (MenuResponse.Data menu : Global.MENU_RESPONSE) {
            for (AllSection section : menu.getAll_section()) {
                for (AllSubSection sub : section.getAll_sub_section()) {
                    for (Dishes dish : sub.getDish()) {
                        // Walks every section of the loaded menu for dish 9007 and stores it under
                        // the "Simple" key with quantity 2. If the menu lacks it, the cart stays
                        // empty.
                        if (dish.getId().equals("9007")) {
                            Global.CART_ITEM.put("9007", new LinkedHashMap<>());
                            Global.CART_ITEM.get("9007").put("Simple", dish);
                            Global.CART_ITEM_QUANTITY.put("9007", new LinkedHashMap<>());
                            Global.CART_ITEM_QUANTITY.get("9007").put("Simple", 2);
                        }
                    }
                }
            }
        }
        // Called once both maps hold the dish.
        Utility.updateCartItems();
        idle();
        activity.findViewById(R.id.layout_cart).performClick();
        idle();
        // The cart button puts CartFragment2 in the frame once the looper has idled.
        cart = (CartFragment2) top();
    }

    // a call signed the app's way (built once to sign, once to send), run at once
    private <T> Response<T> execute(Function<String, Call<T>> call) throws Exception {
        // The function is applied twice: once with "" only so getAuthentication can sign its
        // request, then with that signature, and the second Call is run. The function must
        // therefore build a fresh Call each time.
        return call.apply(Utility.getAuthentication(call.apply("").request())).execute();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same polling as LoginTest.await, but it asserts when time runs out, so a timeout fails
        // at the waited condition.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private void placeOrder(int payType) throws InterruptedException {
        cart.selectPaymentMethod(false, payType);
        // Confirming shows the place-order dialog, which acceptOrder answers.
        cart.confirmPlaceOrder();
        acceptOrder();
    }

    // "yes" in the place-order confirmation
    private void acceptOrder() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // orderId is empty until the server has created the order. Idling afterwards lets the
        // chosen payment screen open.
        waitFor(() -> !cart.orderId.isEmpty());
        idle();
    }

    private String orderLog() {
        // The stub's orders state is a JSON array. This returns the matching order's log as JSON
        // text, or "" while it is absent, so waitForLog keeps polling.
        JsonArray orders = JsonParser.parseString(StubServer.state("orders")).getAsJsonArray();
        for (JsonElement o : orders) {
            if (o.getAsJsonObject().get("id").getAsString().equals(cart.orderId)) return o.getAsJsonObject().get("log").toString();
        }
        return "";
    }

    private void waitForLog(String text) throws InterruptedException {
        waitFor(() -> orderLog().contains(text));
    }

    private boolean successShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Success means the latest alert is still showing and is titled with R.string.success.
        // Before any alert, the latest is null.
        return dialog != null && dialog.isShowing()
                && activity.getString(R.string.success).equals(shadowOf(dialog).getTitle().toString());
    }

    private void payByCard(String paRes) throws InterruptedException {
        CardPaymentFragment form = (CardPaymentFragment) top();
        form.numberInput.setText("4242424242424242");
        form.expiryInput.setText("12/30");
        form.cvvInput.setText("123");
        form.holderInput.setText("Ali Khan");
        form.payButton.performClick();
        // The card form opens a 3-D Secure page in a WebView whose loaded HTML carries a PaRes
        // field.
        waitFor(() -> top() instanceof ThreeDSecureFragment);
        WebView page = top().getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("PaRes"));
        // Stands in for the bank's redirect by reporting a page start at the redirect URL the
        // fragment's WebViewClient watches. PaRes is followed by the order id.
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "https://admin.orders.example/services/emservices/redirect?PaRes=" + paRes + cart.orderId, null);
        idle();
    }

    private String page(String url) throws Exception {
        // A plain HTTP fetch of a stub server page, made on the test thread.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // the result page the web payment shows; its <body> is what the page script hands to the app
    private String resultPage(String path) throws Exception {
        String html = page(ApiClient.getBaseUrl() + path + "?orderId=" + cart.orderId);
        // Takes the text between the tags. The +6 skips the six characters of "<body>", and a page
        // without both tags throws.
        return html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
    }

    @Test
    public void cardDeclinedAtThreeDSecureIsReported() throws Exception {
        // This type opens CardPaymentFragment, as payByCard's cast needs.
        placeOrder(-5);
        payByCard("PARES-EM");
        // Without setPaid, the card flow fails: the app logs this text, shows the card-issuer
        // toast and returns to the cart.
        waitForLog("Failed at Process ACS screen");
        assertEquals(activity.getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again),
                ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof CartFragment2);
    }

    @Test
    public void cardApprovedEndsInSuccessDialog() throws Exception {
        placeOrder(-5);
        // Marked paid before the card is entered, so the app's status check finds it paid.
        StubServer.setPaid(cart.orderId);
        payByCard("PARES-EM");
        waitFor(this::successShown);
        assertTrue(orderLog().contains("Card Response"));
    }

    @Test
    public void cardFormNeedsEveryField() throws Exception {
        placeOrder(-5);
        CardPaymentFragment form = (CardPaymentFragment) top();
        form.numberInput.setText("4242424242424242");
        // Only the number is filled, so the form refuses to pay.
        form.payButton.performClick();
        assertEquals(activity.getString(R.string.field_cannot_be_left_empty), ShadowToast.getTextOfLatestToast());
        // Leaving the form makes the app log the user's rejection on the order.
        activity.onBackPressed();
        waitForLog("Rejected by user at enter card detail screen.");
    }

    @Test
    public void webPaymentUnpaidShowsError() throws Exception {
        placeOrder(-9);
        WebPaymentFragment web = (WebPaymentFragment) top();
        // The web path loads the stub's makePayment page for this order.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("external/v1/makePayment?orderId=" + cart.orderId));
        // a page whose certificate fails is not opened, whichever button the user takes
        StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() { answers.append("proceed"); }

            @Override
            public void cancel() { answers.append("cancel"); }
        };
        // Raises an untrusted-certificate error. The app shows a dialog, and although both its
        // buttons are tapped, the handler records only cancel.
        shadowOf(web.webView).getWebViewClient().onReceivedSslError(web.webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, web.url));
        AlertDialog ssl = ShadowAlertDialog.getLatestAlertDialog();
        ssl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ssl.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", answers.toString());
        // Hands the unpaid result page's body to the bridge, as the page script would. The app
        // shows the decline toast and goes back to the cart.
        web.new PaymentJsBridge().processHTML(resultPage("external/v1/paymentResult"));
        idle();
        assertTrue(top() instanceof CartFragment2);
        assertEquals(activity.getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again),
                ShadowToast.getTextOfLatestToast());
        assertFalse(successShown());
    }

    @Test
    public void unreadablePaymentPageIsADecline() throws Exception {
        // an error page in place of the result, then an empty body from the next try
        placeOrder(-9);
        ((WebPaymentFragment) top()).new PaymentJsBridge().processHTML("<h1>502 Bad Gateway</h1>");
        idle();
        assertTrue(top() instanceof CartFragment2);
        assertEquals(activity.getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again),
                ShadowToast.getTextOfLatestToast());
        // Places a second order with another web type. Its screen opens only after the request
        // returns, hence the wait.
        placeOrder(-6);
        waitFor(() -> top() instanceof WebPaymentFragment);
        ((WebPaymentFragment) top()).new PaymentJsBridge().processHTML("");
        idle();
        assertTrue(top() instanceof CartFragment2);
        assertFalse(successShown());
    }

    @Test
    public void pay2MDeclinedIsReported() throws Exception {
        placeOrder(-6);
        WebPaymentFragment web = (WebPaymentFragment) top();
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("checkoutvista.xhtml?trackId=" + cart.orderId));
        // the gateway's pages are not served here; this is the body of its return page on a decline
        web.new PaymentJsBridge().processHTML("{\"responsecode\":\"101\",\"tranid\":\"\"}");
        idle();
        waitForLog("responsecode");
        assertTrue(top() instanceof CartFragment2);
    }

    @Test
    public void webPaymentPaidEndsInSuccessDialog() throws Exception {
        placeOrder(13);
        // Marked paid before the callback page is fetched, so that page reports the order as paid.
        StubServer.setPaid(cart.orderId);
        WebPaymentFragment web = (WebPaymentFragment) top();
        web.new PaymentJsBridge().processHTML(resultPage("external/v1/apgCallback"));
        idle();
        assertTrue(successShown());
    }

    @Test
    public void addPayOpensItsPageAndUnpaidShowsError() throws Exception {
        placeOrder(12);
        // This type's page opens only after a request, hence the wait before the cast.
        waitFor(() -> top() instanceof WebPaymentFragment);
        WebPaymentFragment web = (WebPaymentFragment) top();
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("external/v1/addPay?orderId=" + cart.orderId));
        // The callback page for an unpaid order leads to the decline toast.
        web.new PaymentJsBridge().processHTML(resultPage("external/v1/addPayCallback"));
        idle();
        assertEquals(activity.getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stripePaidEndsInSuccessDialog() throws Exception {
        placeOrder(14);
        StubServer.setPaid(cart.orderId);
        WebPaymentFragment web = (WebPaymentFragment) top();
        // the page's pay link leads to the success URL the fragment watches for
        String html = page(web.url);
        // Cuts the link target out of the page: +6 skips the six characters of href=", and the cut
        // ends just before the "Pay now" label. Reporting that URL as finished is what the
        // fragment reacts to.
        String landing = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\">Pay now"));
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, landing);
        idle();
        assertTrue(successShown());
    }

    @Test
    public void cardDiscountBinMustMatchThePayingCard() throws Exception {
        // Selects the card-discount method without placing an order. The bin listener below places
        // it.
        cart.selectPaymentMethod(false, -4);
        EditText bin = new EditText(activity);
        bin.setText("5123");
        // The listener checks the bin field's text when clicked. A shown dialog is passed in for
        // it.
        CardDiscountSubmitListener submit = new CardDiscountSubmitListener(cart, bin, new AlertDialog.Builder(activity).show());
        submit.onClick(bin);
        // Four digits are refused with the prompt for the first 6 digits.
        assertEquals(activity.getString(R.string.enter_the_first_6_digits_of_your_card), ShadowToast.getTextOfLatestToast());
        bin.setText("5123456789");
        // Ten digits pass, and the submit goes on to the place-order confirmation that acceptOrder
        // answers.
        submit.onClick(bin);
        acceptOrder();
        StubServer.setPaid(cart.orderId);
        payByCard("PARES-EM");
        // Even though the order is paid, the form's card 4242… does not start with the bin
        // 512345…, so the app logs a mismatch and shows an alert titled card_mismatch_error.
        waitForLog("Failed due to card numbers mismatched");
        assertEquals(activity.getString(R.string.card_mismatch_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void googlePayNotReadyIsDroppedAndPaymentReported() throws Exception {
        // Preconditions: gpay is not marked available, and the restaurant's gateways do not list
        // "gpay".
        assertFalse(Global.GPAY_AVAILABLE);
        assertFalse(Global.RESTAURANT.getPayment_gateway().contains("gpay"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a checkout left and opened again: only the open one takes the sheet's answer
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.layout_cart).performClick();
        idle();
        // Re-reads the cart, so placeOrder and orderLog use the reopened fragment and its orderId.
        cart = (CartFragment2) top();
        placeOrder(-10);
        // The app logs that no prime was obtained.
        waitForLog("Failed to get prime by google pay.");
    }

    @Test
    public void tapPayDirectDeclinedIsReported() throws Exception {
        placeOrder(-8);
        // This type opens ContactPaymentFragment, whose form has no holder field.
        ContactPaymentFragment form = (ContactPaymentFragment) top();
        form.numberInput.setText("4242424242424242");
        form.expiryInput.setText("12/30");
        form.cvvInput.setText("123");
        form.payButton.performClick();
        waitForLog("Tappay Response: Card declined");
        // The server's decline text is logged and also shown as the toast.
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ccAvenueEndsInSuccessOnlyWhenPaid() throws Exception {
        placeOrder(-11);
        // This type starts the PaymentOptions activity. Robolectric does not launch it, so it is
        // built from the recorded intent.
        Intent payment = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        // With paid false, the activity reports a decline, which the app logs with
        // PaymentOptions.DECLINED and answers with the error toast.
        waitForLog("CCAvenue: " + PaymentOptions.DECLINED);
        assertFalse(successShown());
        assertEquals(activity.getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again), ShadowToast.getTextOfLatestToast());

        // With the flag set, building the activity again from the same intent ends in the success
        // dialog.
        PaymentOptions.paid = true;
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        idle();
        assertTrue(successShown());
    }

    @Test
    public void qPayDeclinedShowsItsAnswer() throws Exception {
        placeOrder(-7);
        // The dialog's message carries the server's JSON answer, including the declined status.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("\"status\":\"declined\""));
    }

    private void walletNumber(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both wallet types ask for the number in this field of the latest dialog.
        EditText input = dialog.findViewById(R.id.text_email_add);
        input.setText(number);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void jazzCashUnpaidIsReported() throws Exception {
        placeOrder(-1);
        // Ten digits without the leading 0 are refused. The eleven-digit local form passes, as the
        // next call shows.
        walletNumber("3001234567");
        assertEquals(activity.getString(R.string.please_enter_correct_phone_number), ShadowToast.getTextOfLatestToast());
        walletNumber("03001234567");
        waitForLog("Jazz Cash Response");
        // The unpaid order ends in the app's wallet error toast after its response is logged.
        assertEquals("Some error occurred in jazz cash payment process.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void easyPaisaPaidEndsInSuccessDialog() throws Exception {
        placeOrder(-2);
        // Marked paid before the number is sent, so the wallet flow ends in the success dialog.
        StubServer.setPaid(cart.orderId);
        walletNumber("03001234567");
        waitFor(this::successShown);
        assertTrue(orderLog().contains("Easy Paisa Response"));
    }
}
