/*
 * Drives one checkout from the cart through order placement to payment confirmation. A place-order
 * tap is checked in onClick against contact details, payment choice, branch hours, address and
 * minimum order. confirmPlaceOrder then either sends guests through SMS verification or marks a
 * promo as used, and submitOrder builds the OrderRequest from the cart maps in Global and from the
 * total views. The server's answer reaches handlePlaceOrder, which stores orderId and hands off by
 * paymentType to a card screen, a web page, a wallet-number dialog or a payment SDK. Those screens
 * report back through the listener methods here, which confirm the payment with the server and end
 * in showOrderSuccess or showPaymentNotConfirmed. Much of the state is static in Global (session,
 * cart, selected card, geofences) and in Constant's maps, so this fragment reads and writes values
 * that other screens share.
 */
package com.alrino.blinklibrary.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.hbb20.CountryCodePicker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.qpay.qpayandroidsdk.base.QpaySdk;
import com.qpay.qpayandroidsdk.base.SdkUtils;
import com.suke.widget.SwitchButton;
import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.SmoothCheckBox;
import com.alrino.blinklibrary.models.EasyPaisaResponse;
import com.alrino.blinklibrary.models.TpDirectRequest;
import com.alrino.blinklibrary.models.TpDirectResponse;
import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.models.VerifyOtpResponse;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.address.GetAddressResponse;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.models.category.RestaurantBranchTimings;
import com.alrino.blinklibrary.models.category.RestaurantBranches;
import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.models.order.ConfirmOrderResponse;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.OrderRequest;
import com.alrino.blinklibrary.models.order.PlaceOrderResponse;
import com.alrino.blinklibrary.models.order.PromoDetailResponse;
import com.alrino.blinklibrary.models.order.PromoUseResponse;
import com.alrino.blinklibrary.models.payment.AddPayInitialResponse;
import com.alrino.blinklibrary.models.payment.AuthorizeRequest;
import com.alrino.blinklibrary.models.payment.AuthorizeResponse;
import com.alrino.blinklibrary.models.payment.AuthorizeWithoutTokenRequest;
import com.alrino.blinklibrary.models.payment.CardDiscountResponse;
import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.models.payment.CardSaveRequest;
import com.alrino.blinklibrary.models.payment.ConfirmDetailRequest;
import com.alrino.blinklibrary.models.payment.ConfirmDetailResponse;
import com.alrino.blinklibrary.models.payment.CreateTokenRequest;
import com.alrino.blinklibrary.models.payment.CreateTokenResponse;
import com.alrino.blinklibrary.models.payment.EnrollCardRequest;
import com.alrino.blinklibrary.models.payment.PaymentMethodResponse;
import com.alrino.blinklibrary.models.payment.ProcessResultRequest;
import com.alrino.blinklibrary.models.payment.ProcessResultResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.GooglePayUtil;
import com.alrino.blinklibrary.utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mumbai.dev.sdkdubai.BillingAddress;
import mumbai.dev.sdkdubai.CustomModel;
import mumbai.dev.sdkdubai.MerchantDetails;
import mumbai.dev.sdkdubai.PaymentOptions;
import mumbai.dev.sdkdubai.ShippingAddress;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.w3c.dom.Document;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Checkout screen for the cart. It shows items, totals, delivery or pick-up details and the
 * payment choice, places the order, then runs the payment flow for the chosen type. State that
 * later steps rely on is kept in orderData (keys such as PAY_TYPE, CARD_CHECK, AMOUNT,
 * DELIVERY_ADDRESS_ID, MIN_ORDER, ORDER_ID, SESSION_ID) and in the text of the total views.
 * updateTotals and submitOrder parse those texts back, so the views must always hold numbers.
 * checkoutPresenter with progressHud serves order, promo, address, wallet and most payment calls.
 * cardPaymentPresenter with cardPaymentProgressHud serves the card 3-D Secure chain.
 */
public class CartFragment2 extends Fragment
        implements View.OnClickListener, CartItemsAdapter.CartItemListener, AddressListFragment.DeliveryAddressListener,
        View.OnTouchListener, CheckoutPresenter.ApiCallback, PaymentMethodDialog.PaymentMethodListener,
        CardDiscountFragment.CardDiscountListener, ThreeDSecureFragment.ThreeDSecureListener,
        SwitchButton.OnCheckedChangeListener, AddressListFragment2.AddressListListener, CardPaymentFragment.CardPaymentListener,
        WebPaymentFragment.PaymentCallback, FragmentCallbacks.FragmentCallbackListener, ScreenListener.ScreenResultListener, ContactPaymentFragment.ContactPaymentListener, PaymentSdkHolder.PaymentSdkListener {

    /**
     * Read when the RequestCode or ResultCode extra is absent, as on the cart-count and menu
     * broadcasts that share the EVENT_UPDATE action with Google Pay results.
     */
    public static final int DEFAULT_CODE = 0;
    public TextView deliveryLabelText;
    public EditText promoCodeInput;
    public EditText customerNameInput;
    public EditText contactNumberInput;
    public CountryCodePicker countryCodePicker;
    public ImageView cashIcon;
    public ImageView deliverySelectIcon;
    public RelativeLayout discountLayout;
    public RelativeLayout paymentLayout;
    public RelativeLayout walletAmountLayout;
    public RelativeLayout cashBackLayout;
    public RelativeLayout cardDiscountLayout;
    public RelativeLayout deliveryTimeLayout;
    public RelativeLayout loyaltyPointLayout;
    public RelativeLayout deliveryChargeLayout;
    public RelativeLayout posFbrChargeLayout;
    public RelativeLayout taxLayout;
    public LinearLayout cardSaveLayout;
    /**
     * Created by showPhoneVerificationDialog and dismissed by its cancel button or by a successful
     * REQUEST_VERIFY_OTP answer; it stays null until a guest first reaches SMS verification.
     */
    public AlertDialog phoneVerificationDialog;
    /**
     * The last promo accepted by handlePromoDetail, or null. While it is set, applyCardDiscount
     * skips card offers, confirmPlaceOrder calls usePromo before submitting, and submitOrder sends
     * its code together with the discount text.
     */
    public PromoDetailResponse appliedPromo;
    public CheckoutPresenter checkoutPresenter;
    public KProgressHUD progressHud;
    public CheckoutPresenter cardPaymentPresenter;
    public KProgressHUD cardPaymentProgressHud;
    /**
     * Host hook run from onDestroy when the fragment is being removed; it is called without a null
     * check, so the host has to assign it before the checkout can leave the back stack.
     */
    public CheckoutCallback checkoutCallback;
    public RecyclerView itemsRecycler;
    /**
     * Holds the free dishes granted by the current promo. updateTotals adds their tax, and
     * submitOrder sends each one as a quantity-1 line carrying its promo-dish flag.
     */
    public DishAdapter2 promoAdapter;
    /**
     * Tax rate kept as text because it goes unchanged into the tax label and OrderRequest.setTax;
     * updateTotals and updateTaxLabel parse it as a float. onCreate picks the branch rate or the
     * restaurant rate, and onCreateView and selectPaymentMethod first try the branch online rate
     * for non-cash methods.
     */
    public String taxPercent;
    public Restaurant restaurant;
    public SmoothCheckBox cardCheckBox;
    public Button selectAddressButton;
    /**
     * Details of a newly tokenized card waiting to be saved. The REQUEST_CREATE_TOKEN branch
     * creates it, the authorization answer fills it, and it is posted only after the order is
     * confirmed; the failure paths set it back to null so no card from an earlier attempt is
     * saved.
     */
    public CardSaveRequest cardSaveRequest;
    public Button placeOrderButton;
    public TextView subTotalText;
    public TextView taxText;
    public AVLoadingIndicatorView addressLoader;
    public TextView grandTotalText;
    public TextView walletText;
    public TextView addressText;
    public TextView loyaltyText;
    public TextView instructionsText;
    public TextView earnLoyaltyText;
    public TextView discountText;
    public TextView loyaltyPointsText;
    public TextView cashBackText;
    public TextView walletAmountText;
    public TextView cardDiscountText;
    public AVLoadingIndicatorView walletLoader;
    public TextView contactText;
    public AVLoadingIndicatorView loyaltyLoader;
    public TextView deliveryChargeText;
    public SwitchButton walletSwitch;
    public TextView posFbrChargeText;
    public SwitchButton loyaltySwitch;
    public TextView paymentText;
    public CountDownTimer resendTimer;
    public TextView deliveryTimeText;
    public TextView timingNoteText;
    public TextView deliveryHeadingText;
    /**
     * Built by submitOrder and kept so showOrderSuccess can pass the placed order to the analytics
     * calls.
     */
    public OrderRequest orderRequest;
    public TextView detailHeadingText;
    public TextView taxPercentText;
    /**
     * Chosen payment method as a Constant code. It starts as NOT_SELECTED and is set by the
     * cash-only branch, the stored PAY_TYPE, selectPaymentMethod or applyCardPayment;
     * handlePlaceOrder branches on it.
     */
    public int paymentType = Constant.NOT_SELECTED;
    /**
     * Methods offered in the REQUEST_PAYMENT_METHOD answer; when that answer is not 200, cash on
     * delivery is appended so the dialog still has a choice.
     */
    public ArrayList<Integer> paymentMethods = new ArrayList<>();
    /**
     * Argument keys used by newInstance and onCreate; they are instance fields, so newInstance
     * reads them from the instance it has just created.
     */
    public String branchIndexKey = "BRANCH_INDEX";
    public String detailKey = "DETAIL";
    public int branchIndex = 0;
    /**
     * Server id of the placed order, set in handlePlaceOrder. Payment calls and reportOrderError
     * use it, so before a successful place-order answer they would carry the empty string.
     */
    public String orderId = "";
    public String orderMode = "Delivery";
    /**
     * Guest verification token passed to submitOrder; logged-in users pass null. The confirm steps
     * test it with TextUtils.isEmpty, which treats null and empty alike, to choose between
     * confirmPayment and confirmPaymentWithToken.
     */
    public String paymentToken = "";
    /**
     * Order state shared between steps and with the address screens; onCreate swaps this empty map
     * for the one from the arguments. Keys are added as the flow advances: delivery data from
     * address selection, DELIVERY_MODE and AMOUNT in submitOrder, ORDER_ID and SESSION_ID in the
     * card flow.
     */
    public HashMap<String, String> orderData = new LinkedHashMap<>();
    /**
     * Raised just before confirmCardPayment. While it is true, a REQUEST_FAILED in the card chain
     * shows the payment-not-confirmed dialog instead of a toast, because the card was already
     * authorized by then.
     */
    public boolean confirmingPayment = false;
    /**
     * Card offers for this branch from the REQUEST_CARD_DISCOUNT answer. While the list is empty,
     * the card-number prompt in onClick is skipped and applyCardDiscount does nothing.
     */
    public ArrayList<CardDiscountResponse.Data> cardDiscounts = new ArrayList<>();
    /**
     * Card prefix entered for a discount when no saved card is used. applyCardDiscount matches it
     * against each offer's bin, and the REQUEST_AUTHORIZE_PAYMENT branch compares it with the
     * first six digits of the authorized card; selectPaymentMethod clears it.
     */
    public String cardBin = "";
    /**
     * Loyalty value and wallet balance from the REQUEST_USER_DETAIL answer; both are reset to 0
     * before each parse, and updateTotals caps the amounts taken from them at these values.
     */
    public double loyaltyPointsValue = 0.0;
    public double walletBalance = 0.0;
    /**
     * Receives the time picked in SlideDateTimeDialog. Any text other than the ASAP string makes
     * submitOrder mark the order NOT_ASAP and send this text with " at" replaced by a comma.
     */
    public DateTimeListener dateTimeListener = new DateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // Locale.US keeps month names and AM/PM in English, and submitOrder forwards this text
            // as the pre-order time.
            deliveryTimeText.setText(new SimpleDateFormat("d MMM, yyyy 'at' hh:mm a", Locale.US).format(date));
        }
    };

    // Receives the Google Pay result and exchanges it for a TapPay prime
    public BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same action also carries cart-count and menu events from updateTotals,
            // showPaymentNotConfirmed and the dish refetch; those have no RequestCode, read
            // DEFAULT_CODE and are ignored here.
            int requestCode = intent.getIntExtra("RequestCode", DEFAULT_CODE);

            if (requestCode == GooglePayUtil.LOAD_PAYMENT_DATA_REQUEST_CODE) {
                // Any result other than RESULT_OK, a cancelled sheet included, goes to the error
                // branch below, because handlePlaceOrder has already created the order.
                int resultCode = intent.getIntExtra("ResultCode", DEFAULT_CODE);
                if (resultCode == Activity.RESULT_OK) {
                    progressHud.show();
                    PaymentData data = PaymentData.getFromIntent(intent);
                    // getPrime is asynchronous. On success the prime is posted through
                    // checkoutPresenter.payWithTapPay, whose answer arrives as REQUEST_TPDIRECT
                    // and leads to onTpDirectPrime, so progressHud stays up across both steps.
                    GooglePayUtil.getGooglePay(getActivity()).getPrime(data, new TPDGooglePayGetPrimeSuccessCallback() {
                        @Override
                        public void onSuccess(String prime, TPDCardInfoDto cardInfoDto, TPDMerchantReferenceInfoDto merchantReferenceInfoDto) {
                            // Cardholder name and phone come from the session for logged-in users
                            // and from the guest inputs otherwise, the same rule handlePlaceOrder
                            // uses for the other SDK billing details.
                            String name = Global.USERNAME;
                            String contact = Global.CONTACT_NUM;
                            if (TextUtils.isEmpty(Global.SESSION)) {
                                name = customerNameInput.getText().toString();
                                contact = countryCodePicker.getFullNumberWithPlus();
                            }
                            TpDirectRequest tpDirectRequest = new TpDirectRequest();
                            tpDirectRequest.setPrime(prime);
                            TpDirectRequest.Cardholder cardholder = new TpDirectRequest.Cardholder();
                            cardholder.setName(name);
                            cardholder.setPhone_number(contact);
                            if (TextUtils.isEmpty(Global.EMAIL)) {
                                cardholder.setEmail("jane@doe.com");
                            } else {
                                cardholder.setEmail(Global.EMAIL);
                            }
                            // addressText holds the delivery address, or for pick-up and dine-in
                            // the branch notice built in onCreateView.
                            cardholder.setAddress(addressText.getText().toString());
                            cardholder.setNational_id("A123456789");
                            cardholder.setZip_code("12345");
                            tpDirectRequest.setCardholder(cardholder);
                            // The Google Pay request is started in handlePlaceOrder after orderId
                            // is set, so the prime is paid against the placed order.
                            checkoutPresenter.payWithTapPay(tpDirectRequest, orderId);
                        }
                    }, new TPDGetPrimeFailureCallback() {
                        @Override
                        public void onFailure(int status, String errMsg) {
                            // The prime exchange failed after the order exists, so besides the
                            // toast the failure is reported against orderId.
                            progressHud.dismiss();
                            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                            //Notify order error
                            checkoutPresenter.reportOrderError(orderId, "Failed to get prime by google pay.");
                        }
                    });
                } else {
                    //Notify order error
                    progressHud.dismiss();
                    // Reached for a cancelled or failed Google Pay sheet; the HUD closes and the
                    // error is reported for the order that was already placed.
                    checkoutPresenter.reportOrderError(orderId, "Failed to get prime by google pay.");
                    Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Lets the host learn when the checkout leaves the back stack; onDestroy is its only caller
     * here.
     */
    public interface CheckoutCallback {
        void onDismissed();
    }

    /**
     * The restaurant is passed through Utility.setRestaurant, not the bundle, and onCreate reads
     * it back from Utility.getRestaurant. orderDetail must contain PAY_TYPE, which onCreateView
     * parses as an int, and CARD_CHECK when the pay type is -5.
     */
    public static CartFragment2 newInstance(Restaurant restaurant, int branchIndex, HashMap<String, String> orderDetail) {
        CartFragment2 cartFragment = new CartFragment2();
        Bundle args = new Bundle();
        // The restaurant goes into Utility's shared slot rather than the bundle, so if two
        // instances are created before either reaches onCreate, both read the restaurant from the
        // newest call.
        Utility.setRestaurant(restaurant);
        args.putInt(cartFragment.branchIndexKey, branchIndex);
        args.putSerializable(cartFragment.detailKey, orderDetail);
        cartFragment.setArguments(args);
        return cartFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        branchIndex = getArguments().getInt(branchIndexKey);
        restaurant = Utility.getRestaurant();
        // The map from the arguments replaces the field's initial empty map, and every later write
        // to orderData goes to this map.
        orderData = (HashMap<String, String>) getArguments().getSerializable(detailKey);
        // Provisional rate from the branch tax, falling back to the restaurant tax when the branch
        // value is 0 or less; onCreateView recomputes it once the payment type is known. Example:
        // branch "0" and restaurant "13" give "13", while branch "16" gives "16.0" through
        // String.valueOf of the float.
        float branchTaxPercent = Float.parseFloat(restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage());
        if (branchTaxPercent > 0) {
            taxPercent = String.valueOf(branchTaxPercent);
        } else {
            taxPercent = restaurant.getTax();
        }

        // Registered here and removed in onDestroy, so Google Pay results are received for the
        // whole fragment lifetime, including while a payment screen covers this view.
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(paymentReceiver, new IntentFilter("EVENT_UPDATE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These events fire each time the view is created, so returning from a pushed screen logs
        // the view again; all setup below also re-runs then, including the saved-card and
        // card-discount fetches.
        Analytics.viewScreen("Cart");
        FbEvent.viewScreen("Cart");

        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Creating instances
        checkoutPresenter = new CheckoutPresenter();
        checkoutPresenter.callback = this;
        cardPaymentPresenter = new CheckoutPresenter();
        // This client handles only the card payment chain, in this order. 51 is the 3-D Secure
        // enrollment check, which opens ThreeDSecureFragment with the bank page. 52 is the ACS
        // result reached through onPaResReceived. 53 creates a token when the user asked to save a
        // new card. 54 is the authorization, and 39 is the order confirmation, after which a new
        // card is saved. 0 carries the error text for any step. Keeping this chain apart lets it
        // drive cardPaymentProgressHud while the main switch handles progressHud.
        cardPaymentPresenter.callback = new CheckoutPresenter.ApiCallback() {
            @Override
            public void onApiResponse(int requestCode, Object response) {
                // Answers that arrive after the fragment is detached are dropped, because every
                // branch below needs the activity for toasts, strings or fragment transactions.
                if (getActivity() == null) {
                    return;
                }
                try {
                    switch (requestCode) {
                        case Constant.REQUEST_FAILED: {
                            // A failed call at any step of the card chain forgets the pending card
                            // save.
                            cardSaveRequest = null;
                            cardPaymentProgressHud.dismiss();
                            // confirmingPayment separates a failure of the final confirmation,
                            // after the card was authorized, from an earlier failure whose error
                            // text is shown as is.
                            if (confirmingPayment) {
                                showPaymentNotConfirmed();
                            } else {
                                Toast.makeText(getActivity(), (String) response, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                        case Constant.REQUEST_CONFIRM_ORDER: {
                            cardPaymentProgressHud.dismiss();
                            ConfirmOrderResponse confirmOrderResponse = (ConfirmOrderResponse) response;
                            // Status "200" is the only success; any other status means the card
                            // was authorized but the order was not confirmed, so the user is sent
                            // to support.
                            if (confirmOrderResponse.getStatus().equalsIgnoreCase("200")) {
                                // Save the card used for this payment
                                if (cardSaveRequest != null) {
                                    ApiRequest api = ApiClient.getApi();
                                    // Every call is built twice. The first build uses an empty
                                    // header only so Utility.getAuthentication can read the
                                    // request; the second is the real call with the computed
                                    // header. The card is saved only after the order was
                                    // confirmed, and the result goes to checkoutPresenter.
                                    api.saveCard(Utility.getAuthentication(api.saveCard("", cardSaveRequest).request()), cardSaveRequest)
                                            .enqueue(new ConfirmPaymentCallback(checkoutPresenter));
                                }
                                // Success is shown right away; the save request, if any, runs in
                                // the background and its answer goes to checkoutPresenter, not to
                                // this chain.
                                showOrderSuccess();
                            } else {
                                showPaymentNotConfirmed();
                            }
                        }
                        break;
                        case Constant.REQUEST_CONFIRM_DETAIL: {
                            cardPaymentProgressHud.dismiss();
                            ConfirmDetailResponse confirmDetailResponse = (ConfirmDetailResponse) response;
                            // Every link of the 3-D Secure redirect must be present and the
                            // gateway must recommend PROCEED; a missing piece at any level is
                            // handled like a decline.
                            if (confirmDetailResponse != null && confirmDetailResponse.get3DSecure() != null
                                    && confirmDetailResponse.get3DSecure().getAuthenticationRedirect() != null
                                    && confirmDetailResponse.get3DSecure().getAuthenticationRedirect().getSimple() != null
                                    && !TextUtils.isEmpty(confirmDetailResponse.get3DSecure().getAuthenticationRedirect().getSimple().getHtmlBodyContent())
                                    && confirmDetailResponse.getResponse() != null
                                    && !TextUtils.isEmpty(confirmDetailResponse.getResponse().getGatewayRecommendation())
                                    && confirmDetailResponse.getResponse().getGatewayRecommendation().equalsIgnoreCase("PROCEED")) {
                                String html = confirmDetailResponse.get3DSecure().getAuthenticationRedirect().getSimple().getHtmlBodyContent();
                                ThreeDSecureFragment threeDSecureFragment = new ThreeDSecureFragment();
                                Bundle args = new Bundle();
                                args.putSerializable("HTML", html);
                                threeDSecureFragment.setArguments(args);
                                // ThreeDSecureFragment renders the bank HTML, and its listener is
                                // set directly, so the PaRes result comes back to this instance
                                // through onPaResReceived.
                                threeDSecureFragment.listener = CartFragment2.this;
                                FragmentManager fragmentManager = getFragmentManager();
                                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.addToBackStack("CartFragment");
                                transaction.replace(R.id.frameLayout, threeDSecureFragment);
                                // commitAllowingStateLoss lets the transaction go through even if
                                // the answer lands after the activity has saved its state.
                                transaction.commitAllowingStateLoss();
                            } else {
                                // The whole response is serialized into the error report, so the
                                // reason for the failure is kept on the server side.
                                checkoutPresenter.reportOrderError(orderId, "Failed at Check 3DS Enrollment screen -- " + new Gson().toJson(confirmDetailResponse));
                                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                        case Constant.REQUEST_PROCESS_RESULT: {
                            ProcessResultResponse processResultResponse = (ProcessResultResponse) response;
                            // Continues only when the gateway says PROCEED and the PaRes status is
                            // "A" or "Y", compared case-insensitively; any other status goes to
                            // the error branch.
                            if (processResultResponse != null && processResultResponse.getResponse() != null
                                    && !TextUtils.isEmpty(processResultResponse.getResponse().getGatewayRecommendation())
                                    && processResultResponse.getResponse().getGatewayRecommendation().equalsIgnoreCase("PROCEED")
                                    && processResultResponse.get3DSecure() != null && !TextUtils.isEmpty(processResultResponse.get3DSecure().getPaResStatus())
                                    && (processResultResponse.get3DSecure().getPaResStatus().equalsIgnoreCase("A") || processResultResponse.get3DSecure().getPaResStatus().equalsIgnoreCase("Y"))) {
                                // Three ways to authorize: a saved card uses its stored token, a
                                // new card the user wants saved is tokenized first, and any other
                                // new card is authorized straight from the session.
                                if (Global.CARD != null) {
                                    authorizeSavedCard(Global.CARD.getToken());
                                } else if (cardCheckBox.isChecked()) {
                                    cardPaymentProgressHud.setLabel(getString(R.string.creating_token));
                                    // The token is made from the session the card screen returned;
                                    // the REQUEST_CREATE_TOKEN branch then builds cardSaveRequest
                                    // and authorizes with the new token.
                                    CreateTokenRequest createTokenRequest = new CreateTokenRequest();
                                    CreateTokenRequest.Session session = new CreateTokenRequest.Session();
                                    session.setId(orderData.get("SESSION_ID"));
                                    createTokenRequest.setSession(session);
                                    CreateTokenRequest.SourceOfFunds sourceOfFunds = new CreateTokenRequest.SourceOfFunds();
                                    sourceOfFunds.setType("CARD");
                                    createTokenRequest.setSourceOfFunds(sourceOfFunds);
                                    ApiRequest api = ApiClient.getPaymentApi();
                                    api.createToken(Utility.getAuthentication(api.createToken("", createTokenRequest).request()), createTokenRequest)
                                            .enqueue(new CreateTokenCallback(cardPaymentPresenter));
                                } else {
                                    cardPaymentProgressHud.setLabel(getString(R.string.authorizing));
                                    AuthorizeWithoutTokenRequest authorizeWithoutTokenRequest = new AuthorizeWithoutTokenRequest();
                                    // "EM" plus ORDER_ID is the same id used for the enrollment
                                    // check and the ACS result, so the authorization refers to
                                    // that 3-D Secure transaction.
                                    authorizeWithoutTokenRequest.set3DSecureId("EM" + orderData.get("ORDER_ID"));
                                    authorizeWithoutTokenRequest.setApiOperation("AUTHORIZE");
                                    AuthorizeWithoutTokenRequest.SourceOfFunds sourceOfFunds = new AuthorizeWithoutTokenRequest.SourceOfFunds();
                                    sourceOfFunds.setType("CARD");
                                    authorizeWithoutTokenRequest.setSourceOfFunds(sourceOfFunds);
                                    AuthorizeWithoutTokenRequest.Session session = new AuthorizeWithoutTokenRequest.Session();
                                    session.setId(orderData.get("SESSION_ID"));
                                    authorizeWithoutTokenRequest.setSession(session);
                                    AuthorizeWithoutTokenRequest.Order order = new AuthorizeWithoutTokenRequest.Order();
                                    // AMOUNT is the grand total text stored by submitOrder; the
                                    // currency is fixed at PKR for these card requests.
                                    order.setAmount(orderData.get("AMOUNT"));
                                    order.setCurrency("PKR");
                                    authorizeWithoutTokenRequest.setOrder(order);
                                    String sessionOrderId = orderData.get("ORDER_ID");
                                    ApiRequest api = ApiClient.getPaymentApi();
                                    api.authorizeWithoutToken(
                                            Utility.getAuthentication(api.authorizeWithoutToken("", sessionOrderId, "1", authorizeWithoutTokenRequest).request()),
                                            sessionOrderId, "1", authorizeWithoutTokenRequest)
                                            .enqueue(new AuthorizeCallback(cardPaymentPresenter));
                                }
                            } else {
                                checkoutPresenter.reportOrderError(orderId, "Failed at Process ACS screen -- " + new Gson().toJson(processResultResponse));
                                cardPaymentProgressHud.dismiss();
                                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
                            }
                            // Cleared on both outcomes. A token that is being created is not lost,
                            // because the REQUEST_CREATE_TOKEN answer arrives later and builds a
                            // fresh cardSaveRequest.
                            cardSaveRequest = null;
                        }
                        break;
                        case Constant.REQUEST_CREATE_TOKEN: {
                            CreateTokenResponse createTokenResponse = (CreateTokenResponse) response;
                            if (createTokenResponse != null && !TextUtils.isEmpty(createTokenResponse.getResult())
                                    && createTokenResponse.getResult().equalsIgnoreCase("SUCCESS")) {
                                // A fresh save request starts with the new token; the card details
                                // are added once the authorization answer arrives.
                                cardSaveRequest = new CardSaveRequest();
                                cardSaveRequest.setToken(createTokenResponse.getToken());
                                authorizeSavedCard(createTokenResponse.getToken());
                            } else {
                                cardPaymentProgressHud.dismiss();
                                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                        case Constant.REQUEST_AUTHORIZE_PAYMENT: {
                            AuthorizeResponse authorizeResponse = (AuthorizeResponse) response;
                            if (authorizeResponse != null && !TextUtils.isEmpty(authorizeResponse.getResult())
                                    && authorizeResponse.getResult().equalsIgnoreCase("SUCCESS")) {
                                // The saved card's details come from what the gateway reports for
                                // the authorized card, not from user input; expiry is joined as
                                // month "/" year.
                                if (cardSaveRequest != null) {
                                    cardSaveRequest.setBrand(authorizeResponse.getSourceOfFunds().getProvided().getCard().getBrand());
                                    cardSaveRequest.setCard_num(authorizeResponse.getSourceOfFunds().getProvided().getCard().getNumber());
                                    cardSaveRequest.setFundingMethod(authorizeResponse.getSourceOfFunds().getProvided().getCard().getFundingMethod());
                                    cardSaveRequest.setIssuer(authorizeResponse.getSourceOfFunds().getProvided().getCard().getIssuer());
                                    cardSaveRequest.setType(authorizeResponse.getSourceOfFunds().getProvided().getCard().getScheme());
                                    cardSaveRequest.setExpiry(authorizeResponse.getSourceOfFunds().getProvided().getCard().getExpiry().getMonth()
                                            + "/" + authorizeResponse.getSourceOfFunds().getProvided().getCard().getExpiry().getYear());
                                    cardSaveRequest.setPayment_gateway(authorizeResponse.getResponse().getGatewayCode());
                                }
                                // The discounted card bin must match the card actually used
                                if (Global.CARD == null && !TextUtils.isEmpty(cardBin)
                                        && !authorizeResponse.getSourceOfFunds().getProvided().getCard().getNumber().substring(0, 6).equalsIgnoreCase(cardBin)) {
                                    cardSaveRequest = null;
                                    checkoutPresenter.reportOrderError(orderId, "Failed due to card numbers mismatched");
                                    cardPaymentProgressHud.dismiss();
                                    String title = getString(R.string.card_mismatch_error);
                                    String message = getString(R.string.sorry_your_order_has_been_cancelled_please_make_sure_to_use_the_same_card_on_which_you_availed_the_exclusive_card_discount_thank_you);
                                    AlertDialogs.Builder builder = new AlertDialogs.Builder(getContext());
                                    builder.title = title;
                                    builder.message = message;
                                    builder.setPositiveButton(R.string.ok_caps, null).show();
                                } else {
                                    // confirmingPayment is raised first so a failure of the
                                    // confirm call shows the not-confirmed dialog; a successful
                                    // answer returns here as REQUEST_CONFIRM_ORDER.
                                    cardPaymentProgressHud.setLabel(getString(R.string.confirming_payment));
                                    confirmingPayment = true;
                                    cardPaymentPresenter.confirmCardPayment(orderData.get("ORDER_ID"), paymentToken, authorizeResponse.getSourceOfFunds().getProvided().getCard().getNumber(),
                                            authorizeResponse.getTransaction().getReceipt(), "Card Response: " + new Gson().toJson(authorizeResponse));
                                }
                            } else {
                                // Authorization failed: the pending save is dropped, the full
                                // answer is reported and the HUD closes before the toast.
                                cardSaveRequest = null;
                                checkoutPresenter.reportOrderError(orderId, "Failed at Authorize screen -- " + new Gson().toJson(authorizeResponse));
                                cardPaymentProgressHud.dismiss();
                                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception in the branches above, such as a missing nested object in a
                    // gateway answer or a wrong cast, ends here; the request code goes into the
                    // report to show which step failed.
                    cardSaveRequest = null;
                    checkoutPresenter.reportOrderError(orderId, "Failed due to exception in processing request " + String.valueOf(requestCode));
                    cardPaymentProgressHud.dismiss();
                    Toast.makeText(getActivity(), R.string.some_error_occurred_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Setting up recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        itemsRecycler = view.findViewById(R.id.recyclerView);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.setNestedScrollingEnabled(false);
        itemsRecycler.setHasFixedSize(true);
        // The cart lines come from this adapter; the REQUEST_DISH_REFETCH branch replaces it with
        // a new one after prices change.
        CartItemsAdapter adapter = new CartItemsAdapter(restaurant, branchIndex);
        adapter.listener = this;
        itemsRecycler.setAdapter(adapter);
        // Setting up promo items recycler
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView promoRecycler = view.findViewById(R.id.recycler_view_promo);
        promoRecycler.setLayoutManager(layoutManager2);
        promoRecycler.setNestedScrollingEnabled(false);
        promoRecycler.setHasFixedSize(true);
        ArrayList<Dishes> dishesArrayList = new ArrayList<>();
        // Starts empty; handlePromoDetail fills it with the promo's free dishes and the
        // apply-promo button empties it again.
        promoAdapter = new DishAdapter2(dishesArrayList);
        promoRecycler.setAdapter(promoAdapter);

        deliveryLabelText = view.findViewById(R.id.text_delivery_label);

        //Loyalty and wallet
        walletText = view.findViewById(R.id.text_wallet);
        loyaltyText = view.findViewById(R.id.text_loyalty);
        earnLoyaltyText = view.findViewById(R.id.text_earn_loyalty);
        walletAmountText = view.findViewById(R.id.text_wallet_amount);
        loyaltyPointsText = view.findViewById(R.id.text_loyalty_points);
        loyaltyLoader = view.findViewById(R.id.progress_bar_loyalty);
        walletLoader = view.findViewById(R.id.progress_bar_wallet);
        walletSwitch = view.findViewById(R.id.switch_wallet);
        loyaltySwitch = view.findViewById(R.id.switch_loyalty);
        walletAmountLayout = view.findViewById(R.id.layout_wallet_amount);
        loyaltyPointLayout = view.findViewById(R.id.layout_loyalty_point);
        paymentLayout = view.findViewById(R.id.layout_payment);
        addressText = view.findViewById(R.id.text_address);
        subTotalText = view.findViewById(R.id.text_sub_total);
        taxText = view.findViewById(R.id.text_tax);
        deliveryChargeText = view.findViewById(R.id.text_delivery_charge);
        posFbrChargeText = view.findViewById(R.id.text_pos_fbr_charge);
        grandTotalText = view.findViewById(R.id.text_grand_total);
        instructionsText = view.findViewById(R.id.text_instructions);
        paymentText = view.findViewById(R.id.text_payment);
        cardSaveLayout = view.findViewById(R.id.layout_card_save);
        RelativeLayout selectAddressLayout = view.findViewById(R.id.layout_select_address);
        cardCheckBox = view.findViewById(R.id.check_card);
        cashIcon = view.findViewById(R.id.image_cash);
        Button btnPlaceOrder = view.findViewById(R.id.btn_place_order);
        Button applyPromoBtn = view.findViewById(R.id.btn_apply_promo);
        selectAddressButton = view.findViewById(R.id.btn_select_address);
        addressLoader = view.findViewById(R.id.loading_address);
        promoCodeInput = view.findViewById(R.id.text_promo);
        discountText = view.findViewById(R.id.text_discount);
        cashBackText = view.findViewById(R.id.text_cash_back);
        cardDiscountText = view.findViewById(R.id.text_card_discount);
        discountLayout = view.findViewById(R.id.layout_discount);
        cashBackLayout = view.findViewById(R.id.layout_cash_back);
        cardDiscountLayout = view.findViewById(R.id.layout_card_discount);
        deliveryTimeText = view.findViewById(R.id.text_delivery_time);
        timingNoteText = view.findViewById(R.id.text_timing_note);
        deliverySelectIcon = view.findViewById(R.id.btn_select_delivery);
        deliveryTimeLayout = view.findViewById(R.id.layout_delivery_time);
        customerNameInput = view.findViewById(R.id.editText_name);
        contactNumberInput = view.findViewById(R.id.editText_contact);
        countryCodePicker = view.findViewById(R.id.countryCodeHolder);

        // Delivery-charge preview used only to decide whether the free-delivery hint row is
        // visible. Example: threshold 0 with a charge of 150 hides the row; threshold 0 with a
        // charge of 0 keeps it, and updateTotals then writes the free-delivery text.
        if (!Global.ORDER_MODE.equalsIgnoreCase("Pick-Up") && !Global.ORDER_MODE.equalsIgnoreCase("Dine-In")) {
            float deliveryCharges;
            if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences() != null && Global.SELECTED_LOCATION.getGeofences().size() > 0) {
                deliveryCharges = Float.parseFloat(
                        Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
            } else {
                // Without a geofence on the selected location, the global geofence charge is used,
                // and 0 when neither exists.
                deliveryCharges = Global.GLOBAL_GEOFENCE != null ? Float.parseFloat(Global.GLOBAL_GEOFENCE.getDelivery_charges()) : 0.0F;
            }

            // Hide the free delivery hint when there is no threshold but delivery is charged
            if (restaurant.getRestaurant_branches().get(branchIndex).getDelivery_charges_threshold() <= 0
                    && deliveryCharges > 0) {
                view.findViewById(R.id.layout_delivery_label).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.layout_delivery_label).setVisibility(View.GONE);
        }

        // Both switches start disabled; the REQUEST_USER_DETAIL branch enables each one only when
        // its balance is above 0.
        walletSwitch.setEnabled(false);
        // The wallet needs restaurant support (any value other than "0") and a session; otherwise
        // the whole wallet row is hidden and the switch gets no listener.
        if (!restaurant.getEm_wallet_supported().equalsIgnoreCase("0") && !TextUtils.isEmpty(Global.SESSION)) {
            walletSwitch.setOnCheckedChangeListener(this);
        } else {
            view.findViewById(R.id.layout_wallet).setVisibility(View.GONE);
        }

        loyaltySwitch.setEnabled(false);
        if (!restaurant.getLoyalty_status().equalsIgnoreCase("0") && !TextUtils.isEmpty(Global.SESSION)) {
            // With loyalty on, the plain button is hidden and layout_place_order takes its place;
            // onClick handles both ids as the place-order action.
            view.findViewById(R.id.btn_place_order).setVisibility(View.GONE);
            RelativeLayout placeOrderLayout = view.findViewById(R.id.layout_place_order);
            placeOrderLayout.setVisibility(View.VISIBLE);
            placeOrderLayout.setOnClickListener(this);
            loyaltySwitch.setOnCheckedChangeListener(this);
        } else {
            view.findViewById(R.id.layout_loyalty).setVisibility(View.GONE);
        }

        // Constant.methodMap is shared static state, so each visit rewrites the cash and card
        // labels to match the current order mode.
        if (Global.ORDER_MODE.equalsIgnoreCase("Delivery")) {
            Constant.methodMap.put(Constant.CARD_ON_DELIVERY, getString(R.string.card_on_delivery));
            Constant.methodMap.put(Constant.CASH_ON_DELIVERY, getString(R.string.cash_on_delivery));
        } else {
            Constant.methodMap.put(Constant.CARD_ON_DELIVERY, getString(R.string.card));
            Constant.methodMap.put(Constant.CASH_ON_DELIVERY, getString(R.string.cash));
        }

        // Branch pay_type "1" means cash only: the selector icon is hidden, paymentLayout gets no
        // click listener and the method is fixed. Value "2" is handled where the method list is
        // built, by removing cash.
        if (restaurant.getRestaurant_branches().get(branchIndex).getPay_type().equalsIgnoreCase("1")) {
            // Cash only
            ImageView paymentSelectIcon = view.findViewById(R.id.btn_select_payment);
            paymentSelectIcon.setVisibility(View.GONE);
            paymentType = Constant.CASH_ON_DELIVERY;
            paymentText.setText(Constant.methodMap.get(Constant.CASH_ON_DELIVERY));
        } else {
            paymentLayout = view.findViewById(R.id.layout_payment);
            paymentLayout.setOnClickListener(this);

            // auto select payment method card
            if (Global.CARD != null) {
                // A selected saved card wins over the stored PAY_TYPE. At this point cardDiscounts
                // is still empty, so the card offer is applied only when the REQUEST_CARD_DISCOUNT
                // answer calls applyCardDiscount again.
                applyCardPayment(Global.CARD);
            } else if (Integer.parseInt(orderData.get("PAY_TYPE")) != Constant.NOT_SELECTED) {
                paymentType = Integer.parseInt(orderData.get("PAY_TYPE"));
                paymentText.setText(Constant.methodMap.get(paymentType));
                cashIcon.setImageResource(Constant.iconMap.get(paymentType));
                // Type -5 restores the save-card choice from CARD_CHECK.
                if (paymentType == Constant.CHECKOUT_PAY) {
                    if (orderData.get("CARD_CHECK").equalsIgnoreCase("1")) {
                        cardCheckBox.setChecked(true, false);
                    } else {
                        cardCheckBox.setChecked(false, false);
                    }
                    cardSaveLayout.setVisibility(View.VISIBLE);
                } else {
                    cardSaveLayout.setVisibility(View.GONE);
                }
            } else {
                // No stored choice: the prompt stays until the user picks a method, and
                // place-order opens the chooser while the total is above 0.
                paymentText.setText(getString(R.string.select_payment_method));
            }
        }

        // Guests type their name and number; the picker validates the number, and onClick refuses
        // to place the order until isValidFullNumber is true.
        if (TextUtils.isEmpty(Global.SESSION)) {
            // Setup country code picker for user
            countryCodePicker.registerCarrierNumberEditText(contactNumberInput);
            countryCodePicker.setNumberAutoFormattingEnabled(true);
            countryCodePicker.detectNetworkCountry(true);
            countryCodePicker.setPhoneNumberValidityChangeListener(new PhoneValidityListener(this));
            view.findViewById(R.id.layout_detail).setVisibility(View.GONE);
            view.findViewById(R.id.layout_edit_detail).setVisibility(View.VISIBLE);
        } else {
            TextView name = view.findViewById(R.id.text_name);
            TextView contact = view.findViewById(R.id.text_contact);
            name.setText(Global.USERNAME);
            contact.setText(Global.CONTACT_NUM);
            view.findViewById(R.id.layout_edit_detail).setVisibility(View.GONE);
            view.findViewById(R.id.layout_detail).setVisibility(View.VISIBLE);
        }

        taxLayout = view.findViewById(R.id.layout_tax);
        taxPercentText = view.findViewById(R.id.text_tax_percent);

        // Hide promo layout if not accepting promo codes
        if (restaurant.getPromo_accepting().equalsIgnoreCase("0")) {
            // Promo acceptance "0" hides the promo row; otherwise guests still see it, disabled
            // further down.
            view.findViewById(R.id.layout_promo).setVisibility(View.GONE);
        }

        // Making amounts as 0 initially
        discountText.setText("0");
        // updateTotals parses these texts, so they must hold numbers before its first run below.
        cashBackText.setText("0");
        // Rate choice once the payment type is known: any method other than cash or none uses the
        // branch online rate when it is above 0. Example: online "16" and branch "13" give "16"
        // for a card and "13.0" for cash.
        if (paymentType != Constant.CASH_ON_DELIVERY && paymentType != Constant.NOT_SELECTED
                && Float.parseFloat(restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage_online()) > 0) {
            taxPercent = restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage_online();
        } else {
            float branchTaxPercent = Float.parseFloat(restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage());
            if (branchTaxPercent > 0) {
                taxPercent = String.valueOf(branchTaxPercent);
            } else {
                taxPercent = restaurant.getTax();
            }
        }
        updateTaxLabel();
        deliveryHeadingText = view.findViewById(R.id.text_delivery_heading);
        detailHeadingText = view.findViewById(R.id.text_detail_heading);
        placeOrderButton = view.findViewById(R.id.btn_place_order);
        deliveryChargeLayout = view.findViewById(R.id.layout_delivery_charge);
        posFbrChargeLayout = view.findViewById(R.id.layout_pos_fbr_charge);
        contactText = view.findViewById(R.id.text_contact);
        // The POS charge row shows only when enabled, but updateTotals adds posFbrChargeText in
        // either case, so when disabled it adds whatever number the layout holds.
        if (restaurant.getRestaurant_branches().get(branchIndex).getFbr_pos_charge_enabled().equalsIgnoreCase("0")) {
            posFbrChargeLayout.setVisibility(View.GONE);
        } else {
            posFbrChargeText.setText(restaurant.getRestaurant_branches().get(branchIndex).getFbr_pos_charge_value());
            posFbrChargeLayout.setVisibility(View.VISIBLE);
        }
        // First total pass; it has to come after taxPercent, the discount texts and the POS charge
        // text are set, because it parses all of them.
        updateTotals();

        // Pick-up: time fixed at ASAP, no delivery charge row, and the address button shows the
        // branch on a map instead of the address list.
        if (Global.ORDER_MODE.equalsIgnoreCase("Pick-Up")) {
            orderMode = "Pick-Up";
            detailHeadingText.setText(R.string.your_details_caps);
            placeOrderButton.setText(R.string.place_take_away_order);
            deliveryHeadingText.setText(R.string.pick_up_time_caps);
            deliveryTimeText.setText(getString(R.string.asap_caps));
            deliveryChargeLayout.setVisibility(View.GONE);
            deliverySelectIcon.setVisibility(View.INVISIBLE);
            deliveryTimeLayout.setOnClickListener(null);
            selectAddressButton.setText(R.string.show_on_map);
            RestaurantBranches branch = restaurant.getRestaurant_branches().get(branchIndex);
            // For pick-up and dine-in the address view shows the branch address; this text later
            // feeds the SDK billing and cardholder addresses.
            addressText.setText(TextUtils.concat(getString(R.string.this_is_a_take_away_order),
                    "\n\n", getString(R.string.collect_from_branch), " ",
                    Utility.getCurrentLanguageValue(branch.getHouseNum()), ", ",
                    Utility.getCurrentLanguageValue(branch.getStreet()), ", ",
                    Utility.getCurrentLanguageValue(branch.getArea().getName()), ", ",
                    Utility.getCurrentLanguageValue(branch.getCity().getName())));
            addressText.setTextColor(0xFFCC001E);
        } else if (Global.ORDER_MODE.equalsIgnoreCase("Dine-In")) {
            orderMode = "Dine-In";
            detailHeadingText.setText(R.string.your_details_caps);
            placeOrderButton.setText(R.string.place_order);
            deliveryHeadingText.setText(R.string.order_time_caps);
            deliveryTimeText.setText(getString(R.string.asap_caps));
            deliveryChargeLayout.setVisibility(View.GONE);
            deliverySelectIcon.setVisibility(View.INVISIBLE);
            deliveryTimeLayout.setOnClickListener(null);
            selectAddressButton.setText(R.string.show_on_map);
            RestaurantBranches branch = restaurant.getRestaurant_branches().get(branchIndex);
            addressText.setText(TextUtils.concat(getString(R.string.this_is_a_dine_in_order),
                    "\n\n", getString(R.string.branch), " ",
                    Utility.getCurrentLanguageValue(branch.getHouseNum()), ", ",
                    Utility.getCurrentLanguageValue(branch.getStreet()), ", ",
                    Utility.getCurrentLanguageValue(branch.getArea().getName()), ", ",
                    Utility.getCurrentLanguageValue(branch.getCity().getName())));
            addressText.setTextColor(0xFFCC001E);
        } else if (Global.ORDER_MODE.equalsIgnoreCase("Delivery") || Global.GLOBAL_GEOFENCE != null) {
            orderMode = "Delivery";
            addressText.setTextColor(contactText.getTextColors().getDefaultColor());
            addressText.setText(null);
            selectAddressButton.setVisibility(View.VISIBLE);
            detailHeadingText.setText(R.string.your_delivery_details_caps);
            placeOrderButton.setText(R.string.place_order);
            deliveryHeadingText.setText(R.string.delivery_time_caps);
            deliveryTimeText.setText(getString(R.string.asap_caps));
            deliveryChargeLayout.setVisibility(View.VISIBLE);

            // Drop a guest address (id "0") when the user is logged in
            if (!TextUtils.isEmpty(Global.SESSION) && orderData.containsKey("DELIVERY_ADDRESS_ID")
                    && orderData.get("DELIVERY_ADDRESS_ID").equalsIgnoreCase("0")) {
                // A guest address (id "0") left in orderData is dropped once the user is logged
                // in, together with the delivery data tied to it, so a saved address is chosen
                // again.
                orderData.remove("DELIVERY_TIME");
                orderData.remove("DELIVERY_CHARGE");
                orderData.remove("MIN_ORDER");
                orderData.remove("DELIVERY_ADDRESS");
                orderData.remove("DELIVERY_ADDRESS_ID");
                orderData.remove("DELIVERY_ADDRESS_LAT");
                orderData.remove("DELIVERY_ADDRESS_LNG");
            }

            // A kept address is shown right away; the splitter stored between its parts becomes ",
            // " for display.
            if (orderData.containsKey("DELIVERY_ADDRESS_ID")) {
                selectAddressButton.setText(R.string.change);
                addressText.setText(orderData.get("DELIVERY_ADDRESS").replace(getString(R.string.address_splitter), ", "));
            } else if (!TextUtils.isEmpty(Global.SESSION)) {
                addressLoader.setVisibility(View.VISIBLE);
                selectAddressButton.setVisibility(View.GONE);
                if (Global.ADDRESS_LIST.size() > 0) {
                    selectDeliveryAddress(Global.ADDRESS_LIST);
                } else {
                    ApiRequest api = ApiClient.getApi();
                    api.getAddresses(Utility.getAuthentication(api.getAddresses("").request()))
                            .enqueue(new AddressCallback(checkoutPresenter));
                }
            }

            // IsAsapOnly "0" makes the time row open the date picker; otherwise only ASAP is
            // offered.
            if (restaurant.getRestaurant_branches().get(branchIndex).getIsAsapOnly().equalsIgnoreCase("0")) {
                deliveryTimeLayout.setOnClickListener(this);
                deliverySelectIcon.setVisibility(View.VISIBLE);
            } else {
                deliverySelectIcon.setVisibility(View.INVISIBLE);
            }
            // Pre-order-only branches start with the select prompt, which onClick rejects until a
            // time is picked, and show a delivery-hours note.
            if (restaurant.getRestaurant_branches().get(branchIndex).getIsPreOrderOnly().equalsIgnoreCase("1")) {
                deliveryTimeText.setText(getString(R.string.select_delivery_time));
                timingNoteText.setVisibility(View.VISIBLE);
                // When the delivery_note string resource is empty, the note is built from today's
                // branch timings.
                if (TextUtils.isEmpty(getString(R.string.delivery_note))) {
                    RestaurantBranches restaurantBranches = restaurant.getRestaurant_branches().get(branchIndex);
                    final Calendar calendar = Calendar.getInstance(Locale.US);
                    calendar.setTime(MyApplication.currentCalendar.getTime());
                    // The clock is shifted by minus Utility.getGMTOffset() milliseconds before the
                    // weekday is read, so the day follows that adjusted time rather than the
                    // device zone.
                    calendar.add(Calendar.MILLISECOND, Utility.getGMTOffset() * -1);
                    // Calendar numbers Sunday as 1 through Saturday as 7; getDays is compared with
                    // that number as text, so a Tuesday looks for "3".
                    int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

                    // The first timing row is the fallback when no row matches today.
                    RestaurantBranchTimings restaurantBranchTimings = restaurantBranches.getRestaurant_branch_timings().get(0);
                    for (RestaurantBranchTimings temp : restaurantBranches.getRestaurant_branch_timings()) {
                        if (temp.getDays().equalsIgnoreCase(String.valueOf(currentDay))) {
                            restaurantBranchTimings = temp;
                            break;
                        }
                    }

                    // Equal closing and dinner-opening hours mean one unbroken shift. Example:
                    // 11:00 AM, 03:00 PM, 03:00 PM, 11:00 PM gives "11:00 AM to 11:00 PM"; with a
                    // 07:00 PM dinner opening both shifts are listed.
                    if (restaurantBranchTimings.getClosing_hour().equalsIgnoreCase(restaurantBranchTimings.getDinner_opening_hour()))
                        timingNoteText.setText(getString(R.string.note_your_order_will_be_delivered_between) + " " + restaurantBranchTimings.getOpening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getDinner_closing_hour());
                    else
                        timingNoteText.setText(getString(R.string.note_your_order_will_be_delivered_between) + " " + restaurantBranchTimings.getOpening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getClosing_hour() + " & " + restaurantBranchTimings.getDinner_opening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getDinner_closing_hour());
                } else {
                    timingNoteText.setText(getString(R.string.delivery_note));
                }
            }
        }

        // For one restaurant id the grand total label names a tax rate chosen by
        // Utility.getStateId(); any other state id keeps the label from the layout.
        if (Global.REST_ID == 55018) {
            TextView grandTotalLabel = view.findViewById(R.id.text_label_grand_total);
            int stateId = Utility.getStateId();
            if (stateId == 2729) {
                grandTotalLabel.setText("Grand total (Incl. 13% Tax)");
            } else if (stateId == 2728) {
                grandTotalLabel.setText("Grand total (Incl. 16% Tax)");
            } else if (stateId == 4122) {
                grandTotalLabel.setText("Grand total (Incl. 7.5% Tax)");
            }
        }

        // Setting listeners
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        cardSaveLayout.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);
        selectAddressButton.setOnClickListener(this);
        selectAddressButton.setOnTouchListener(this);
        // Logged-in users get their saved cards loaded into Global.CARD_LIST by the
        // REQUEST_CARD_LIST branch; guests cannot apply promos, so for them the button is greyed
        // and the input disabled.
        if (!TextUtils.isEmpty(Global.SESSION)) {
            // Fetch saved cards
            ApiRequest api = ApiClient.getApi();
            api.getCards(Utility.getAuthentication(api.getCards("").request()))
                    .enqueue(new CardsCallback(checkoutPresenter));
            applyPromoBtn.setOnClickListener(this);
            applyPromoBtn.setOnTouchListener(this);
        } else {
            applyPromoBtn.setBackgroundResource(R.drawable.bg_btn_grey);
            promoCodeInput.setEnabled(false);
            promoCodeInput.setHint(R.string.please_login_to_apply_promo_code);
        }

        //initiate analytics
        Analytics.beginCheckout(Float.parseFloat(subTotalText.getText().toString().replace(",", "")));
        // Both checkout events fire after updateTotals has written the sub total parsed above,
        // with commas stripped.
        FirebaseAnalytics.beginCheckout();

        // For showing progress dialog
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(.5f);
        // Second HUD for the card chain, built the same way as progressHud; both exist before the
        // card-discount request below, whose answer dismisses progressHud.
        cardPaymentProgressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(.5f);
        // Offers are fetched for this branch on every view creation; the answer stores them and
        // re-runs applyCardDiscount for a saved card or typed prefix.
        checkoutPresenter.getCardDiscounts(restaurant.getId(), orderData.get("BRANCH_ID"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wallet and loyalty are refreshed on every resume, so returning from a payment or address
        // screen reads current balances; the REQUEST_USER_DETAIL branch applies them.
        if (!TextUtils.isEmpty(Global.SESSION)) {
            // Fetch wallet and loyalty
            ApiRequest api = ApiClient.getApi();
            api.getUserDetail(Utility.getAuthentication(api.getUserDetail("").request()))
                    .enqueue(new UserDetailCallback(checkoutPresenter));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the host callback runs, so no Google Pay result reaches a
        // destroyed fragment.
        LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(paymentReceiver);
        // Only when the checkout leaves the back stack; on an activity teardown the host may be gone.
        if (isRemoving() && !getParentFragmentManager().isDestroyed()) {
            checkoutCallback.onDismissed();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // touch animation.
        Utility.animateTouchEvent(v, event);
        return false;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Both switches only trigger a recalculation; updateTotals reads their checked state
        // itself.
        if (view.getId() == R.id.switch_wallet) {
            updateTotals();
        } else if (view.getId() == R.id.switch_loyalty) {
            updateTotals();
        }
    }

    @Override
    public void onClick(View v) {
        Utility.hideSoftKeyboard(getActivity());
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.btn_delete) {
            // Clearing the cart is confirmed first; ClearCartClickListener does the work when the
            // user says yes.
            new AlertDialogs.Builder(getContext())
                    .setTitle(R.string.clear_cart)
                    .setMessage(R.string.are_you_sure_you_want_to_delete_all_carts_items)
                    .setPositiveButton(R.string.yes, new ClearCartClickListener(this))
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else if (id == R.id.layout_place_order || id == R.id.btn_place_order) {

            // Guests must fill both fields and give a number that the picker accepts as complete
            // for its country.
            if (TextUtils.isEmpty(Global.SESSION)) {
                if (contactNumberInput.getText().toString().equalsIgnoreCase("") || customerNameInput.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), R.string.please_enter_delivery_details, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!countryCodePicker.isValidFullNumber()) {
                    Toast.makeText(getActivity(), R.string.please_enter_correct_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A total above 0 with no method and no saved card opens the method chooser instead of
            // placing the order. A total of 0, for example when wallet or loyalty covers it, needs
            // no method, and submitOrder then sends it as cash.
            if (Float.parseFloat(grandTotalText.getText().toString().replace(",", "")) > 0
                    && paymentType == Constant.NOT_SELECTED
                    && Global.CARD == null) {
                paymentLayout.performClick();
                return;
            }

            if (orderMode.equalsIgnoreCase("Pick-Up")) {
                if (deliveryTimeText.getText().toString().equalsIgnoreCase(getString(R.string.select_pick_up_time))) {
                    Toast.makeText(getActivity(), R.string.select_pick_up_time, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (orderMode.equalsIgnoreCase("Delivery")) {
                // Delivery checks run in order: a time picked when required, branch open, address
                // chosen, minimum order met; each failure shows a message or opens a picker and
                // stops.
                if (deliveryTimeText.getText().toString().equalsIgnoreCase(getString(R.string.select_delivery_time))) {
                    Toast.makeText(getActivity(), R.string.select_delivery_time, Toast.LENGTH_SHORT).show();
                    return;
                }

                RestaurantBranches restaurantBranches = restaurant.getRestaurant_branches().get(branchIndex);
                final Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.setTime(MyApplication.currentCalendar.getTime());
                calendar.add(Calendar.MILLISECOND, Utility.getGMTOffset() * -1);
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

                RestaurantBranchTimings restaurantBranchTimings = restaurantBranches.getRestaurant_branch_timings().get(0);
                for (RestaurantBranchTimings temp : restaurantBranches.getRestaurant_branch_timings()) {
                    if (temp.getDays().equalsIgnoreCase(String.valueOf(currentDay))) {
                        restaurantBranchTimings = temp;
                        break;
                    }
                }

                boolean shouldProceed = false;
                // Undo the earlier shift: the weekday came from the adjusted time, but the hour
                // comparisons use the clock as read from MyApplication.currentCalendar.
                calendar.add(Calendar.MILLISECOND, Utility.getGMTOffset());
                // All four hours equal, outside pre-order-only branches, marks the branch closed
                // today, for example every field "12:00 AM".
                if (
                        restaurantBranchTimings.getOpening_hour().equalsIgnoreCase(restaurantBranchTimings.getDinner_closing_hour())
                                && restaurantBranchTimings.getOpening_hour().equalsIgnoreCase(restaurantBranchTimings.getClosing_hour())
                                && restaurantBranchTimings.getOpening_hour().equalsIgnoreCase(restaurantBranchTimings.getDinner_opening_hour())
                                && restaurantBranches.getIsPreOrderOnly().equalsIgnoreCase("0")
                ) {
                    //Shop is closed
                    if (restaurantBranches.getIsdelivery().equalsIgnoreCase("1")) {
                        showErrorMessage(getString(R.string.sorry_this_restaurant_is_closed_today));
                    } else {
                        showErrorMessage(getString(R.string.sorry_this_restaurant_is_not_live_at_the_moment));
                    }
                } else {
                    // showTimings stays true unless a branch below handles the case, so the
                    // opening-hours message is the default refusal, including after a
                    // ParseException.
                    boolean showTimings = true;
                    Date currentTime = calendar.getTime();
                    //Check timings
                    String todayDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(currentTime);
                    // Each hour string is attached to today's date and parsed with this pattern,
                    // so hours must look like "11:00 AM"; any other format throws ParseException,
                    // caught below.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US);
                    // Opening times pass through Utility.subtractMinute and closing times through
                    // Utility.addMinute before the comparisons.
                    try {
                        //Opening timings
                        Date openTime = Utility.subtractMinute(simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getOpening_hour()));
                        //Closing timings
                        Date closeTime = Utility.addMinute(simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getClosing_hour()));
                        //Dinner opening timings
                        Date dinnerOpenTime = Utility.subtractMinute(simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getDinner_opening_hour()));
                        //Dinner closing timings
                        Date dinnerCloseTime = Utility.addMinute(simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getDinner_closing_hour()));
                        // Dinner closes after midnight
                        if (dinnerOpenTime.after(dinnerCloseTime)) {
                            // Dinner that closes after midnight is moved to end on the next day.
                            // Example: 07:00 PM to 02:00 AM becomes today 07:00 PM to tomorrow
                            // 02:00 AM; at 01:00 AM, before today's 02:00 AM, the window moves
                            // back to yesterday 07:00 PM through today 02:00 AM.
                            Calendar temp = Calendar.getInstance(Locale.US);
                            temp.setTime(dinnerCloseTime);
                            temp.add(Calendar.DAY_OF_MONTH, 1);
                            dinnerCloseTime = temp.getTime();
                            // Still inside the previous day's dinner shift
                            if (currentTime.before(dinnerCloseTime)
                                    && currentTime.before(simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getDinner_closing_hour()))) {
                                dinnerCloseTime = simpleDateFormat.parse(todayDate + " " + restaurantBranchTimings.getDinner_closing_hour());
                                Calendar temp2 = Calendar.getInstance(Locale.US);
                                temp2.setTime(dinnerOpenTime);
                                temp2.add(Calendar.DAY_OF_MONTH, -1);
                                dinnerOpenTime = temp2.getTime();
                            }
                        }

                        // Formatting and re-parsing drops the seconds, so now is compared at
                        // minute precision with the parsed hours.
                        Date now = simpleDateFormat.parse(simpleDateFormat.format(currentTime));
                        // && binds tighter than ||: the branch is open inside the first shift,
                        // inside the dinner shift, or whenever it is pre-order only.
                        if (now.after(openTime) && now.before(closeTime)
                                || now.after(dinnerOpenTime) && now.before(dinnerCloseTime)
                                || restaurantBranches.getIsPreOrderOnly().equalsIgnoreCase("1")) {
                            showTimings = false;
                            // DELIVERY_TIME is written only when a geofence supplied delivery data
                            // for the address, so its absence is read below as outside the
                            // delivery area.
                            if (restaurantBranches.getIsdelivery().equalsIgnoreCase("1")) {
                                //Check if branch does not deliver here
                                if (!orderData.containsKey("DELIVERY_TIME")) {
                                    showErrorMessage(getString(R.string.sorry_this_restaurant_does_not_deliver_to_your_location));
                                }
                                //Check if branch is temporary closed
                                else if (restaurantBranches.getIsTemporaryClosed().equalsIgnoreCase("1")) {
                                    showErrorMessage(getString(R.string.sorry_this_restaurant_is_temporary_closed));
                                } else {
                                    shouldProceed = true;
                                }
                            } else {
                                showErrorMessage(getString(R.string.sorry_this_restaurant_is_not_live_at_the_moment));
                            }
                        } else if (restaurantBranches.getIsdelivery().equalsIgnoreCase("0")) {
                            // Outside hours on a branch that does not deliver: the not-live
                            // message replaces the hours message.
                            showTimings = false;
                            showErrorMessage(getString(R.string.sorry_this_restaurant_is_not_live_at_the_moment));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (showTimings) {
                        if (restaurantBranchTimings.getClosing_hour().equalsIgnoreCase(restaurantBranchTimings.getDinner_opening_hour())) {
                            showErrorMessage(getString(R.string.sorry_this_restaurant_accepts_online_orders_between) + " " + restaurantBranchTimings.getOpening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getDinner_closing_hour() + " " + getString(R.string.only) + ".");
                        } else {
                            showErrorMessage(getString(R.string.sorry_this_restaurant_accepts_online_orders_between) + " " + restaurantBranchTimings.getOpening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getClosing_hour() + " & " + restaurantBranchTimings.getDinner_opening_hour() + " " + getString(R.string.to) + " " + restaurantBranchTimings.getDinner_closing_hour() + " " + getString(R.string.only) + ".");
                        }
                    }
                }
                // Only the open, delivering, in-area, not temporarily closed path sets
                // shouldProceed; every other path has already shown a message.
                if (!shouldProceed) {
                    return;
                }

                // Without a chosen address the address button is clicked for the user, opening the
                // picker, and placement stops.
                if (!orderData.containsKey("DELIVERY_ADDRESS_ID")) {
                    selectAddressButton.performClick();
                    return;
                }
                // The minimum order is checked against the items sub total, before discounts and
                // charges. Example: MIN_ORDER "500" with a sub total of 420 shows the message with
                // 500 and stops.
                float subTotal = Float.parseFloat(subTotalText.getText().toString().replace(",", ""));
                float minOrder = Float.parseFloat(orderData.get("MIN_ORDER").replace(",", ""));
                if (minOrder > subTotal) {
                    String message = getString(R.string.minimum_order_amount_is) + " "
                            + String.valueOf((int) minOrder) + ". "
                            + getString(R.string.please_add_more_items_to_continue_to_checkout);
                    showErrorMessage(message);
                    return;
                }
            }

            // A card payment with offers, no promo and no typed prefix yet asks for the card
            // number first, and CardDiscountSubmitListener and CardDiscountCancelListener take
            // over; every other case goes straight to confirmation.
            if (appliedPromo == null && paymentType == Constant.CREDIT_CARD
                    && TextUtils.isEmpty(cardBin) && cardDiscounts.size() > 0) {
                progressHud.dismiss();
                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_card_discount, null);
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).create();
                dialog.show();
                TextView submitButton = dialogLayout.findViewById(R.id.btn_submit);
                TextView cancelButton = dialogLayout.findViewById(R.id.btn_cancel);
                EditText cardNumberInput = dialogLayout.findViewById(R.id.text_number);
                submitButton.setOnClickListener(new CardDiscountSubmitListener(this, cardNumberInput, dialog));
                cancelButton.setOnClickListener(new CardDiscountCancelListener(this, dialog));
            } else {
                confirmPlaceOrder();
            }
        } else if (id == R.id.btn_apply_promo) {
            if (promoCodeInput.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(getActivity(), R.string.enter_promo_code, Toast.LENGTH_SHORT).show();
                return;
            }
            // The previous promo is cleared before the new code is checked, so a rejected code
            // leaves no old discount or free dishes in the totals.
            discountText.setText("0");
            cashBackText.setText("0");
            discountLayout.setVisibility(View.GONE);
            cashBackLayout.setVisibility(View.GONE);
            ArrayList<Dishes> emptyDishes = new ArrayList<>();
            promoAdapter.dishes.clear();
            promoAdapter.dishes.addAll(emptyDishes);
            promoAdapter.notifyDataSetChanged();
            updateTotals();
            appliedPromo = null;
            String code = promoCodeInput.getText().toString();
            // parseInt followed by valueOf normalizes the ids, so "0012" is sent as "12".
            String restaurantId = String.valueOf(Integer.parseInt(restaurant.getId()));
            String branchId = String.valueOf(Integer.parseInt(restaurant.getRestaurant_branches().get(branchIndex).getId()));
            ArrayList<Integer> dishIds = new ArrayList<>();
            // Distinct dish ids across all option variants in the cart; a dish added twice with
            // different options is listed once.
            for (String dishKey : new ArrayList<>(Global.CART_ITEM.keySet())) {
                for (String optionKey : new ArrayList<>(Global.CART_ITEM.get(dishKey).keySet())) {
                    Dishes dish = Global.CART_ITEM.get(dishKey).get(optionKey);
                    Integer dishId = Integer.valueOf(Integer.parseInt(dish.getId()));
                    if (!dishIds.contains(dishId)) {
                        dishIds.add(dishId);
                    }
                }
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", code);
            params.put("restId", restaurantId);
            params.put("rest_brId", branchId);
            params.put("dishIds", dishIds);
            params.put("device_type", "7");

            ApiRequest api = ApiClient.getApi();
            // Validation runs through checkoutPresenter; onApiResponse passes the
            // PromoDetailResponse to handlePromoDetail, which writes the discount.
            api.getPromoDetail(Utility.getAuthentication(api.getPromoDetail("", params).request()), params)
                    .enqueue(new PromoCallback(checkoutPresenter));
            progressHud.show();
        } else if (id == R.id.btn_select_address) {
            // Outside delivery mode and with no global geofence the button shows the branch in the
            // maps app; a guest gets the map-based address screen, and a logged-in user the
            // saved-address list.
            if (!Global.ORDER_MODE.equalsIgnoreCase("Delivery") && Global.GLOBAL_GEOFENCE == null) {
                if (getActivity() == null) {
                    return;
                }
                String url = "http://maps.google.com/maps?daddr="
                        + restaurant.getRestaurant_branches().get(branchIndex).getLat()
                        + ","
                        + restaurant.getRestaurant_branches().get(branchIndex).getLng();
                // The intent targets the maps app's activity by class name, with the branch
                // coordinates as the destination.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                getActivity().startActivity(intent);
            } else if (TextUtils.isEmpty(Global.SESSION)) {
                //Open map screen
                AddressListFragment2 fragment = new AddressListFragment2();
                fragment.listener = this;
                FragmentManager fragmentManager = getFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("AddressListFragment");
                transaction.replace(R.id.frameLayout, fragment);
                // A plain commit is used here because this runs from a click, while the activity
                // is resumed.
                transaction.commit();
            } else {
                AddressListFragment fragment = AddressListFragment.newInstance(true, orderData, restaurant);
                fragment.listener = this;
                FragmentManager fragmentManager = getFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("CartFragment");
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
            }
        } else if (id == R.id.layout_delivery_time) {
            RestaurantBranches restaurantBranches = restaurant.getRestaurant_branches().get(branchIndex);
            Calendar maxCalendar = Calendar.getInstance(Locale.US);
            maxCalendar.setTime(MyApplication.currentCalendar.getTime());
            // The latest selectable time is now plus max_preorder_hrs, for example 48 hours ahead
            // for "48".
            maxCalendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(restaurantBranches.getMax_preorder_hrs()));
            Calendar minCalendar = Calendar.getInstance(Locale.US);
            minCalendar.setTime(MyApplication.currentCalendar.getTime());
            // The min_preorder_hrs offset applies only to pre-order-only branches or non-delivery
            // modes; plain delivery starts from now. Example: "2" moves the initial date two hours
            // ahead.
            if (restaurantBranches.getIsPreOrderOnly().equalsIgnoreCase("1") ||
                    !orderMode.equalsIgnoreCase("Delivery")) {
                minCalendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(restaurantBranches.getMin_preorder_hrs()));
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy", Locale.US);
            FragmentManager fragmentManager = getFragmentManager();
            final DateTimeListener listener = dateTimeListener;
            final Date initialDate = minCalendar.getTime();
            final Date maxDate = maxCalendar.getTime();
            Date minDate;

            // If the earliest time falls on today, the lower bound is now minus 1,000,000 ms
            // (about 16.7 minutes) so the current slot stays selectable; otherwise it is the
            // earliest time minus the same margin.
            if (dateFormat.format(MyApplication.currentCalendar.getTime()).equalsIgnoreCase(dateFormat.format(minCalendar.getTime()))) {
                minDate = new Date(MyApplication.currentCalendar.getTime().getTime() - 1000000L);
            } else {
                minDate = new Date(minCalendar.getTime().getTime() - 1000000L);
            }

            // The lower bound is capped at the device clock, so it does not lie after the device's
            // now even when the initial date carries a pre-order offset.
            if (minDate.after(Calendar.getInstance(Locale.US).getTime())) {
                minDate = Calendar.getInstance(Locale.US).getTime();
            }

            final String tag = "tagSlideDateTimeDialogFragment";
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment previous = fragmentManager.findFragmentByTag(tag);
            // A picker left from an earlier tap is removed in its own transaction before the new
            // one is shown under the same tag.
            if (previous != null) {
                transaction.remove(previous);
                transaction.commit();
            }

            // A null listener fails here, with this message, before any dialog is created.
            Objects.requireNonNull(listener, "Attempting to bind null listener to SlideDateTimePicker");

            // Fall back to the current date when no initial date is given
            final Date indicatorDate = (initialDate == null) ? new Date() : initialDate;

            // The listener goes into a static field of the dialog class, so the checkout that
            // opened the picker last receives the picked time.
            SlideDateTimeDialog.listener = listener;

            final SlideDateTimeDialog dialog = new SlideDateTimeDialog();
            final Bundle args = new Bundle();
            args.putSerializable("initialDate", indicatorDate);
            args.putSerializable("minDate", minDate);
            args.putSerializable("maxDate", maxDate);
            args.putBoolean("isClientSpecified24HourTime", true);
            args.putBoolean("is24HourTime", false);
            args.putInt("theme", 0);
            args.putInt("indicatorColor", 0);
            dialog.setArguments(args);
            dialog.show(fragmentManager, tag);
        } else if (id == R.id.layout_payment) {
            // Methods come from Utility, minus cash for pay_type "2" branches; the picked method
            // returns through PaymentMethodDialog's listener.
            ArrayList<Integer> methodList = Utility.getPaymentMethods();
            if (restaurant.getRestaurant_branches().get(branchIndex).getPay_type().equalsIgnoreCase("2")) {
                methodList.remove(Integer.valueOf(Constant.CASH_ON_DELIVERY));
            }
            PaymentMethodDialog dialog = new PaymentMethodDialog(getActivity());
            dialog.listener = this;
            dialog.show(methodList);
        } else if (id == R.id.layout_card_save) {
            // The choice is mirrored into CARD_CHECK, which onCreateView reads back for type -5.
            if (cardCheckBox.isChecked()) {
                cardCheckBox.setChecked(false, true);
                orderData.put("CARD_CHECK", "0");
            } else {
                cardCheckBox.setChecked(true, true);
                orderData.put("CARD_CHECK", "1");
            }
        }
    }

    /** Calculates sub total, tax, delivery charges and grand total from the cart items */
    public final void updateTotals() {
        // Keys are copied so the outer loop does not walk the live key set; each entry maps option
        // keys to quantities, matched by the same keys in Global.CART_ITEM.
        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Global.CART_ITEM_QUANTITY.keySet());

        float deliveryCharges = 0;
        float subTax = 0;
        float subTotal = 0;
        float nonSubTax = 0;

        for (String cat : keys) {
            for (String key : Global.CART_ITEM_QUANTITY.get(cat).keySet()) {
                int quantity = Global.CART_ITEM_QUANTITY.get(cat).get(key);
                Dishes dish = Global.CART_ITEM.get(cat).get(key);
                // The discount price is used when above 0. Example: price 500, discount 450 and
                // quantity 2 add 900.
                float price = Float.parseFloat(dish.getDiscount_price()) > 0
                        ? Float.parseFloat(dish.getDiscount_price()) : Float.parseFloat(dish.getPrice());
                subTotal += price * quantity;
                // A dish with a fixed tax_amount adds it once per cart line, not per unit;
                // otherwise its taxPrice times quantity joins the base the percentage applies to.
                // Example: taxPrice 500, quantity 2 and rate 16 add 160.
                if (Float.parseFloat(dish.getTax_amount()) > 0) {
                    nonSubTax += Float.parseFloat(dish.getTax_amount());
                } else {
                    subTax += (Float.parseFloat(dish.getTaxPrice()) * quantity);
                }
            }
        }

        // Promo dishes count once each; blank tax fields are skipped.
        for (Dishes item : promoAdapter.dishes) {
            if (!TextUtils.isEmpty(item.getTax_amount()) && Float.parseFloat(item.getTax_amount()) > 0) {
                nonSubTax += Float.parseFloat(item.getTax_amount());
            } else if (!TextUtils.isEmpty(item.getTaxPrice())) {
                subTax += Float.parseFloat(item.getTaxPrice());
            }
        }

        // Calculate delivery charges
        if (!orderMode.equalsIgnoreCase("Pick-Up")
                && !orderMode.equalsIgnoreCase("Dine-In")) {
            // With a threshold, delivery is charged only while the sub total is below it, and the
            // hint shows the gap. Example: threshold 1000 and sub total 750 leave 250 to go with
            // the charge applied; at 1000 nothing remains and delivery is free.
            if (restaurant.getRestaurant_branches().get(branchIndex).getDelivery_charges_threshold() > 0) {
                //check if threshold reached
                float remains = restaurant.getRestaurant_branches()
                        .get(branchIndex).getDelivery_charges_threshold() - subTotal;
                if (remains > 0) {
                    if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences().size() > 0) {
                        deliveryCharges = Float.parseFloat(
                                Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
                    } else if (Global.GLOBAL_GEOFENCE != null) {
                        deliveryCharges = Float.parseFloat(Global.GLOBAL_GEOFENCE.getDelivery_charges());
                    }
                    deliveryLabelText.setText(TextUtils.concat(getString(R.string.add_product_worth),
                            " ", Utility.getCurrentLanguageValue(restaurant.getCurrency_symbol()), " ", Utility.formatNumber(remains),
                            " ", getString(R.string.more_to_get_free_delivery)));
                }
            } else {
                // Without a threshold the geofence charge applies whenever a geofence exists.
                if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences().size() > 0) {
                    deliveryCharges = Float.parseFloat(
                            Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
                } else if (Global.GLOBAL_GEOFENCE != null) {
                    deliveryCharges = Float.parseFloat(Global.GLOBAL_GEOFENCE.getDelivery_charges());
                }
            }

            // A zero charge, from the threshold or from the geofence, switches the hint to the
            // free-delivery text.
            if (deliveryCharges <= 0) {
                deliveryLabelText.setText(R.string.you_ve_got_free_delivery);
            }
        }

        // These texts are written with Utility.formatNumber elsewhere, so commas are stripped
        // before parsing.
        float discount = Float.parseFloat(discountText.getText().toString().replace(",", ""));
        float cardDiscount = Float.parseFloat(cardDiscountText.getText().toString().replace(",", ""));
        //CALCULATE TAX
        float taxAmount;
        float posFbrCharge = Float.parseFloat(posFbrChargeText.getText().toString());
        float taxesPercent = Float.parseFloat(taxPercent);
        // For one restaurant id tax is the rate on the sub total after discounts; otherwise it is
        // the rate on the summed taxPrice plus the fixed tax amounts. Example: sub total 1000,
        // discount 100 and rate 16 give 144 in the first case; taxPrice total 1000 at 16 plus a
        // fixed 20 give 180 in the second.
        if (Global.REST_ID == 54379) {
            // Tax on the discounted sub total
            taxAmount = subTotal - (discount + cardDiscount);
            taxAmount = (taxAmount * taxesPercent) / 100;
        } else {
            taxAmount = (taxesPercent * subTax) / 100;
            taxAmount += nonSubTax;
        }
        // Example: 1000 + 180 tax + 150 delivery + 1 POS − 100 discount − 0 card discount = 1231.
        // Cash-back promos are not subtracted here; submitOrder sends their amount as wallet
        // credit to add.
        float grandTotal = subTotal + taxAmount + deliveryCharges + posFbrCharge - discount - cardDiscount;

        // Loyalty earned is a percentage of the sub total only; 5 percent of 1000 shows 50.
        float earnLoyalty = (Float.parseFloat(restaurant.getLoyalty_percentage()) * subTotal) / 100;
        earnLoyaltyText.setText(Utility.formatNumber(earnLoyalty));

        subTotalText.setText(Utility.formatNumber(subTotal));
        taxText.setText(Utility.formatNumber(taxAmount));
        deliveryChargeText.setText(Utility.formatNumber(deliveryCharges));
        grandTotalText.setText(Utility.formatNumber(grandTotal));
        // Setting items total
        LinkedHashMap<String, String> event = new LinkedHashMap<>();
        // The cart badge broadcast uses the action paymentReceiver listens to; it carries no
        // RequestCode, so the receiver ignores it.
        if (Global.CART_ITEM_QUANTITY.size() > 0) {
            event.put("Visibility", "VISIBLE");
            event.put("Quantity", String.valueOf(Utility.totalItems(Global.CART_ITEM_QUANTITY)));
        } else {
            event.put("Visibility", "GONE_SUDDEN");
            event.put("Quantity", "0");
        }
        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
        // Calculate loyalty points and wallet balance
        if (loyaltySwitch.isChecked()) {
            // Loyalty is taken first and the wallet covers what remains, each capped at its
            // balance and each re-reading the formatted total. Example: total 1231 with loyalty
            // 200 leaves 1031; a wallet of 2000 then pays 1031 and the total shows 0.00.
            double tempGrandTotal = Double.parseDouble(grandTotalText.getText().toString().replace(",", ""));

            if (tempGrandTotal <= loyaltyPointsValue) {
                loyaltyPointsText.setText(Utility.formatNumber(tempGrandTotal));
                grandTotalText.setText("0.00");
            } else {
                loyaltyPointsText.setText(Utility.formatNumber(loyaltyPointsValue));
                grandTotalText.setText(Utility.formatNumber(tempGrandTotal - loyaltyPointsValue));
            }
            loyaltyPointLayout.setVisibility(View.VISIBLE);
        } else {
            loyaltyPointLayout.setVisibility(View.GONE);
            loyaltyPointsText.setText("0.00");
        }

        // Runs after the loyalty step, so the wallet only sees the amount loyalty did not cover.
        if (walletSwitch.isChecked()) {
            double tempGrandTotal = Double.parseDouble(grandTotalText.getText().toString().replace(",", ""));

            if (tempGrandTotal <= walletBalance) {
                walletAmountText.setText(Utility.formatNumber(tempGrandTotal));
                grandTotalText.setText("0.00");
            } else {
                walletAmountText.setText(Utility.formatNumber(walletBalance));
                grandTotalText.setText(Utility.formatNumber(tempGrandTotal - walletBalance));
            }
            walletAmountLayout.setVisibility(View.VISIBLE);
        } else {
            walletAmountLayout.setVisibility(View.GONE);
            walletAmountText.setText("0.00");
        }
    }

    /**
     * Guests first get an SMS code: answer 42 opens the verification dialog, and answer 44 submits
     * the order with the verified token. Logged-in users submit with no token, after request 41
     * when a promo is applied.
     */
    public final void confirmPlaceOrder() {
        // Display confirmation alert
        new AlertDialogs.Builder(getContext())
                .setTitle(R.string.confirm)
                .setMessage(R.string.are_you_sure_you_want_to_place_this_order)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The HUD shown here is dismissed by the SMS, promo-use or place-order
                        // answers, or by the verification dialog's cancel button.
                        progressHud.show();
                        if (TextUtils.isEmpty(Global.SESSION)) {
                            // Guests verify their phone number first
                            String number = countryCodePicker.getFullNumber();
                            // The SMS goes to the number without the plus sign, while the order
                            // and the billing details use getFullNumberWithPlus.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("number", number);
                            // Type "0" is also what the resend button sends; the call-me button
                            // sends "1".
                            params.put("type", "0");

                            ApiRequest api = ApiClient.getApi();
                            api.sendSms(Utility.getAuthentication(api.sendSms("", params).request()), params)
                                    .enqueue(new ConfirmOrderCallback(checkoutPresenter));
                        } else {
                            // With a promo the code is marked used first, and handlePromoUse
                            // submits only on success; without one the order is submitted
                            // directly, with no token.
                            if (appliedPromo != null) { checkoutPresenter.usePromo(appliedPromo.getData().getCode()); } else { submitOrder(null); }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shared alert for validation and availability messages: a fixed title, the given text and an
     * OK button that just closes it.
     */
    public final void showErrorMessage(String message) {
        AlertDialogs.Builder builder = new AlertDialogs.Builder(getContext()).setTitle(R.string.oops);
        builder.message = message;
        builder.setPositiveButton(R.string.ok_caps, null).show();
    }

    public final void showOrderSuccess() {
        // orderRequest from submitOrder and orderId from handlePlaceOrder must both be set before
        // this runs.
        Analytics.placeOrder(orderRequest);
        FbEvent.placeOrder(orderRequest);
        FirebaseAnalytics.placeOrder(orderRequest, orderId);
        // Display confirmation alert
        AlertDialogs.Builder dialog = new AlertDialogs.Builder(getContext()).setTitle(R.string.success)
                .setMessage(R.string.your_order_has_been_received_you_will_get_a_confirmation_shortly_once_your_order_is_accepted_thank_you);
        // Not cancelable, so leaving goes through OrderPlacedClickListener.
        dialog.cancelable = false;
        dialog.setPositiveButton(R.string.ok_caps, new OrderPlacedClickListener(this)).show();
    }

    public final void showPaymentNotConfirmed() {
        // Shown when the server did not confirm an order after payment, or when the final card
        // confirmation failed.
        AlertDialogs.Builder dialog = new AlertDialogs.Builder(getContext()).setTitle(R.string.error)
                .setMessage(R.string.your_order_has_not_been_confirmed_after_payment_please_contact_support_for_further_information);
        dialog.cancelable = false;
        dialog.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK hides the cart badge with quantity 0 and asks the host to pop back to the
                // main screen, both through EVENT_UPDATE broadcasts.
                LinkedHashMap<String, String> event = new LinkedHashMap<>();
                event.put("Visibility", "GONE_SUDDEN");
                event.put("Quantity", "0");
                LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
                LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("PopBackToMain")));
            }
        }).show();
    }

    public void showPhoneVerificationDialog() {
        // Display dialog for the SMS code
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_verification, null);
        final TextView submitButton = dialogLayout.findViewById(R.id.btn_submit);
        TextView cancelButton = dialogLayout.findViewById(R.id.btn_cancel);
        final TextView callButton = dialogLayout.findViewById(R.id.btn_call_me);
        final TextView resendButton = dialogLayout.findViewById(R.id.btn_resend_sms);
        TextView noteText = dialogLayout.findViewById(R.id.text_note);

        noteText.setText(getString(R.string.we_just_sent_you_a_code_via_sms_on) + " "
                + countryCodePicker.getFullNumber() + ". "
                + getString(R.string.enter_it_to_verify_your_phone));
        final TextView codeNumberInput = dialogLayout.findViewById(R.id.text_code);
        // 45-second countdown with one-second ticks; the resend button becomes active only when it
        // finishes. Example: with 30 seconds left the label reads the resend text followed by
        // "(30)".
        resendTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onFinish() {
                resendButton.setText(getString(R.string.resend_sms));
                resendButton.setTextColor(0xFF2979FF);
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resending greys the button, removes its listener and restarts the
                        // countdown, so each resend waits another 45 seconds.
                        progressHud.show();
                        checkoutPresenter.sendVerificationCode(countryCodePicker.getFullNumber(), "0");
                        resendButton.setTextColor(0xFF999999);
                        resendButton.setOnClickListener(null);
                        if (resendTimer != null) {
                            resendTimer.start();
                        }
                    }
                });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText(getString(R.string.resend_sms) + " (" + String.valueOf(millisUntilFinished / 1000) + ")");
            }
        };

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking for a call has no countdown gate; type "1" selects the call.
                progressHud.show();
                checkoutPresenter.sendVerificationCode(countryCodePicker.getFullNumber(), "1");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is refused before any request is made.
                if (codeNumberInput.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Utility.hideSoftKeyboard(getActivity());
                progressHud.show();
                String number = countryCodePicker.getFullNumber();
                String otpCode = codeNumberInput.getText().toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("number", number);
                params.put("otp", otpCode);

                ApiRequest api = ApiClient.getApi();
                // The answer comes back as REQUEST_VERIFY_OTP, whose success branch closes this
                // dialog and submits the order with the returned token.
                api.verifyOtp(Utility.getAuthentication(api.verifyOtp("", params).request()), params)
                        .enqueue(new PaymentCheckCallback(checkoutPresenter));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops the countdown and also closes the HUD shown by confirmPlaceOrder.
                Utility.hideSoftKeyboard(getActivity());
                if (resendTimer != null) {
                    resendTimer.cancel();
                }
                phoneVerificationDialog.dismiss();
                progressHud.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through its buttons or after a successful
        // verification.
        phoneVerificationDialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).setCancelable(false).create();
        phoneVerificationDialog.show();
        // The countdown starts once the dialog is on screen.
        resendTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 101 with data, the returned "data" string is shown as is in SdkUtils' popup.
        if (requestCode == 101 && data != null) {
            String paymentDetails = data.getStringExtra("data");
            SdkUtils.showAlertPopUp(getContext(), paymentDetails);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object response) {
        // Same guard as the card chain: answers arriving after detach are dropped.
        if (getActivity() == null) {
            return;
        }
        try {
            switch (requestCode) {
                case Constant.REQUEST_FAILED: {
                    progressHud.dismiss();
                    // For failures the response object is the error text.
                    Toast.makeText(getActivity(), (String) response, Toast.LENGTH_LONG).show();
                }
                break;
                case Constant.REQUEST_GET_ADDRESS: {
                    // A null answer restores the address button so the user can pick an address by
                    // hand.
                    if (response == null) {
                        addressLoader.setVisibility(View.GONE);
                        selectAddressButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    GetAddressResponse getAddressResponse = (GetAddressResponse) response;
                    if (getAddressResponse.getStatus().equalsIgnoreCase("200")) {
                        // The fetched list is cached in Global.ADDRESS_LIST, so later visits skip
                        // the request.
                        Global.ADDRESS_LIST = getAddressResponse.getData();
                        if (Global.ADDRESS_LIST.size() > 0) {
                            selectDeliveryAddress(Global.ADDRESS_LIST);
                        } else {
                            addressLoader.setVisibility(View.GONE);
                            selectAddressButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        addressLoader.setVisibility(View.GONE);
                        selectAddressButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case Constant.REQUEST_DISH_REFETCH: {
                    PlaceOrderResponse placeOrderResponse = (PlaceOrderResponse) response;
                    // The menu screens are told to reload even when no dish data came back.
                    LinkedHashMap<String, String> event = new LinkedHashMap<>();
                    event.put("UpdateMenu", "UpdateMenu");
                    LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent(event)));
                    if (placeOrderResponse.getData() != null) {
                        // Updates cart items
                        updateCartItems(placeOrderResponse.getData());
                        // A new adapter is set rather than notifying the old one, since
                        // updateCartItems may have removed whole dishes.
                        CartItemsAdapter adapter = new CartItemsAdapter(restaurant, branchIndex);
                        adapter.setListener(this);
                        itemsRecycler.setAdapter(adapter);
                        updateTotals();
                    }
                    progressHud.dismiss();
                    Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(placeOrderResponse.getMsg()), Toast.LENGTH_LONG).show();
                    // If every dish was dropped, the cart screen closes.
                    if (Global.CART_ITEM.isEmpty()) {
                        getActivity().onBackPressed();
                    }
                }
                break;
                case Constant.REQUEST_JAZZ_CASH_PAYMENT: {
                    String data = (String) response;
                    // The response is a string: the network-error marker, empty for no reply, or
                    // pipe-separated fields.
                    if (data.equalsIgnoreCase(Constant.NETWORK_ERROR)) {
                        checkoutPresenter.reportOrderError(orderId, "Network Error");
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), data, Toast.LENGTH_LONG).show();
                    } else if (data.equalsIgnoreCase("")) {
                        checkoutPresenter.reportOrderError(orderId, "Null response of jazz cash payment");
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), "Sorry, we couldn't connect to the jazz cash server at the moment.", Toast.LENGTH_LONG).show();
                    } else {
                        String[] params = data.split("\\|");
                        // Field 6 holds the response code, and "000", "121" and "200" are
                        // accepted; a reply with fewer than seven fields is treated as failed.
                        if (params.length >= 7 && (params[6].equalsIgnoreCase("000") || params[6].equalsIgnoreCase("121") || params[6].equalsIgnoreCase("200"))) {
                            // The whole reply is sent as the transaction reference, with the token
                            // choice used by every confirm path.
                            if (TextUtils.isEmpty(paymentToken)) {
                                checkoutPresenter.confirmPayment(orderId, data, "Jazz Cash Response: " + data);
                            } else {
                                checkoutPresenter.confirmPaymentWithToken(orderId, paymentToken, data, "Jazz Cash Response: " + data);
                            }
                        } else {
                            checkoutPresenter.reportOrderError(orderId, "Jazz Cash Response: " + data);
                            progressHud.dismiss();
                            Toast.makeText(getActivity(), "Some error occurred in jazz cash payment process.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                case Constant.REQUEST_EASY_PAISA_INQUIRE_TRANSACTION: {
                    EasyPaisaResponse easyPaisaResponse = (EasyPaisaResponse) response;
                    // Only status PAID confirms the payment with the transaction id; anything else
                    // is reported with the whole response.
                    if (!TextUtils.isEmpty(easyPaisaResponse.getTransactionStatus())
                            && easyPaisaResponse.getTransactionStatus().equalsIgnoreCase("PAID")) {
                        if (TextUtils.isEmpty(paymentToken)) {
                            checkoutPresenter.confirmPayment(orderId, easyPaisaResponse.getTransactionId(),
                                    "Easy Paisa Response: " + easyPaisaResponse.getPaymentResponse()
                                            + " -- " + easyPaisaResponse.toString());
                        } else {
                            checkoutPresenter.confirmPaymentWithToken(orderId, paymentToken,
                                    easyPaisaResponse.getTransactionId(),
                                    "Easy Paisa Response: " + easyPaisaResponse.getPaymentResponse()
                                            + " -- " + easyPaisaResponse.toString());
                        }
                    } else {
                        checkoutPresenter.reportOrderError(orderId, "Easy Paisa Response: " + easyPaisaResponse.toString());
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), "Some error occurred in easypaisa payment process.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case Constant.REQUEST_EASY_PAISA_PAYMENT: {
                    String data = (String) response;
                    if (data.equalsIgnoreCase(Constant.NETWORK_ERROR)) {
                        checkoutPresenter.reportOrderError(orderId, "Network Error");
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), data, Toast.LENGTH_LONG).show();
                    } else if (data.equalsIgnoreCase("")) {
                        checkoutPresenter.reportOrderError(orderId, "Null response of easy paisa payment");
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), "Sorry, we couldn't connect to the easypaisa server at the moment.", Toast.LENGTH_LONG).show();
                    } else {
                        // The reply is XML: ns2:responseCode "0000" means success and
                        // transactionId is sent on. A missing element makes item(0) null, and the
                        // exception ends in the catch below.
                        Document document = Utility.loadXMLFromString(data);
                        if (document.getElementsByTagName("ns2:responseCode").item(0).getTextContent().equalsIgnoreCase("0000")) {
                            String transactionId = document.getElementsByTagName("transactionId").item(0).getTextContent();
                            if (TextUtils.isEmpty(paymentToken)) {
                                checkoutPresenter.confirmPayment(orderId, transactionId, "Easy Paisa Response: " + data);
                            } else {
                                checkoutPresenter.confirmPaymentWithToken(orderId, paymentToken, transactionId, "Easy Paisa Response: " + data);
                            }
                        } else {
                            checkoutPresenter.reportOrderError(orderId, "Easy Paisa Response: " + data);
                            progressHud.dismiss();
                            Toast.makeText(getActivity(), "Some error occurred in easypaisa payment process.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                case Constant.REQUEST_PLACE_ORDER: {
                    // The HUD closes before the payment hand-off; flows that need it again show
                    // their own.
                    progressHud.dismiss();
                    handlePlaceOrder((PlaceOrderResponse) response);
                }
                break;
                case Constant.REQUEST_CONFIRM_ORDER: {
                    // Confirmations made through checkoutPresenter land here; only status "200"
                    // counts as confirmed.
                    progressHud.dismiss();
                    ConfirmOrderResponse confirmOrderResponse = (ConfirmOrderResponse) response;
                    if (!confirmOrderResponse.getStatus().equalsIgnoreCase("200")) {
                        showPaymentNotConfirmed();
                    } else {
                        showOrderSuccess();
                    }
                }
                break;
                case Constant.REQUEST_VALIDATE_PROMO: {
                    progressHud.dismiss();
                    handlePromoDetail((PromoDetailResponse) response);
                }
                break;
                // No dismiss here: on success the HUD stays up through submitOrder until the
                // place-order answer.
                case Constant.REQUEST_USE_PROMO:
                    handlePromoUse((PromoUseResponse) response);
                    break;
                case Constant.REQUEST_SEND_SMS: {
                    progressHud.dismiss();
                    SendSmsResponse sendSmsResponse = (SendSmsResponse) response;
                    // Any status but 200 shows the server message; on 200 the code-entry dialog
                    // opens.
                    if (!sendSmsResponse.getStatus().equalsIgnoreCase("200")) {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(sendSmsResponse.getMsg()), Toast.LENGTH_LONG).show();
                    } else {
                        showPhoneVerificationDialog();
                    }
                }
                break;
                case Constant.REQUEST_RESEND_SMS: {
                    progressHud.dismiss();
                    SendSmsResponse sendSmsResponse = (SendSmsResponse) response;
                    // Resend answers only report failures; the open dialog and its countdown are
                    // left as they are.
                    if (!sendSmsResponse.getStatus().equalsIgnoreCase("200")) {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(sendSmsResponse.getMsg()), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case Constant.REQUEST_VERIFY_OTP: {
                    VerifyOtpResponse verifyOtpResponse = (VerifyOtpResponse) response;
                    if (!verifyOtpResponse.getStatus().equalsIgnoreCase("200")) {
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(verifyOtpResponse.getMsg()), Toast.LENGTH_LONG).show();
                    } else {
                        // Success stops the countdown and closes the dialog, while the HUD keeps
                        // showing as the guest order is submitted.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                        }
                        phoneVerificationDialog.dismiss();
                        submitOrder(verifyOtpResponse.getData().getToken());
                    }
                }
                break;
                case Constant.REQUEST_CARD_LIST: {
                    CardResponse cardResponse = (CardResponse) response;
                    // A fresh list replaces Global.CARD_LIST only on 200; otherwise the old list
                    // stays.
                    if (cardResponse.getStatus().equalsIgnoreCase("200")) {
                        Global.CARD_LIST = new ArrayList<>();
                        Global.CARD_LIST.addAll(cardResponse.getData());
                    }
                }
                break;
                case Constant.REQUEST_CARD_DISCOUNT: {
                    progressHud.dismiss();
                    CardDiscountResponse cardDiscountResponse = (CardDiscountResponse) response;
                    if (cardDiscountResponse.getResponse().getStatus().equalsIgnoreCase("200")) {
                        // Offers are stored, then applied at once to a saved card or typed prefix
                        // if one is already set.
                        cardDiscounts = cardDiscountResponse.getResponse().getData();
                        applyCardDiscount(true);
                    }
                }
                break;
                case Constant.REQUEST_PAYMENT_METHOD: {
                    PaymentMethodResponse paymentMethodResponse = (PaymentMethodResponse) response;
                    if (paymentMethodResponse.getResponse().getStatus().equalsIgnoreCase("200")) {
                        // The fallback adds cash on delivery to the current list, and pay_type "2"
                        // removes it again below.
                        paymentMethods = paymentMethodResponse.getResponse().getData().getPaymentMethods();
                    } else {
                        paymentMethods.add(Integer.valueOf(Constant.CASH_ON_DELIVERY));
                    }

                    if (restaurant.getRestaurant_branches().get(branchIndex).getPay_type().equalsIgnoreCase("2")) {
                        paymentMethods.remove(Integer.valueOf(Constant.CASH_ON_DELIVERY));
                    }
                    progressHud.dismiss();
                    PaymentMethodDialog dialog = new PaymentMethodDialog(getActivity());
                    dialog.setListener(this);
                    dialog.show(paymentMethods);
                }
                break;
                case Constant.REQUEST_ADD_PAY_URL: {
                    AddPayInitialResponse addPayInitialResponse = (AddPayInitialResponse) response;
                    if (addPayInitialResponse.getStatus().equalsIgnoreCase("200")) {
                        // The returned direct link opens in a web payment screen of type ADD_PAY,
                        // which reports back through onPaymentResult.
                        WebPaymentFragment fragment = WebPaymentFragment.newInstance(addPayInitialResponse.getData().getData().getDirect(), Constant.ADD_PAY);
                        fragment.setCallback(this);
                        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.addToBackStack("CartFragment");
                        transaction.replace(R.id.frameLayout, fragment);
                        transaction.commitAllowingStateLoss();
                    } else {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(addPayInitialResponse.getMsg()), Toast.LENGTH_LONG).show();
                    }
                    progressHud.dismiss();
                }
                break;
                case Constant.REQUEST_TPDIRECT: {
                    TpDirectResponse tpDirectResponse = (TpDirectResponse) response;
                    // Status "0" is success; the serialized answer and the bank transaction id go
                    // to onTpDirectPrime for confirmation.
                    if (!tpDirectResponse.getStatus().equalsIgnoreCase("0")) {
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), tpDirectResponse.getMsg(), Toast.LENGTH_LONG).show();
                        checkoutPresenter.reportOrderError(orderId, "Tappay Response: " + tpDirectResponse.getMsg());
                    } else {
                        onTpDirectPrime(new Gson().toJson(tpDirectResponse), tpDirectResponse.getBank_transaction_id());
                    }
                }
                break;
                case Constant.REQUEST_USER_DETAIL: {
                    UserDetailResponse userDetailResponse = (UserDetailResponse) response;
                    //Update wallet balance
                    walletBalance = 0;
                    // Both values are reset first, so a failed answer shows 0 and leaves the
                    // switches as they were.
                    loyaltyPointsValue = 0;
                    if (userDetailResponse.getStatus().equalsIgnoreCase("200")) {
                        walletBalance = Double.parseDouble(userDetailResponse.getData().getWallet_balance());
                        if (userDetailResponse.getData().getLoyalty_points() != null
                                && userDetailResponse.getData().getLoyalty_points().size() > 0) {
                            // Only the first loyalty entry's points are used.
                            loyaltyPointsValue = Double.parseDouble(userDetailResponse.getData().getLoyalty_points().get(0).getPoints());
                        }
                    }
                    // Show values in view
                    walletText.setText(
                            TextUtils.concat(
                                    Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()),
                                    " ", Utility.formatNumber(walletBalance)));
                    loyaltyText.setText(TextUtils.concat(Utility.formatNumber(loyaltyPointsValue),
                            " ", getString(R.string.points)));

                    // A switch is enabled only for a positive balance.
                    if (walletBalance > 0) {
                        walletSwitch.setEnabled(true);
                    }
                    if (loyaltyPointsValue > 0) {
                        loyaltySwitch.setEnabled(true);
                    }
                    walletLoader.hide();
                    loyaltyLoader.hide();
                    walletText.setVisibility(View.VISIBLE);
                    loyaltyText.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception in a branch, such as a wrong cast or a missing field, closes the HUD
            // and shows the generic error.
            progressHud.dismiss();
            Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After READ_PHONE_STATE is granted, the Google Pay choice is applied again; a denial
        // leaves the previous method in place.
        if (
                requestCode == GooglePayUtil.REQUEST_READ_PHONE_STATE
                        && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            selectPaymentMethod(false, Constant.GOOGLE_PAY);
        }
    }

    public void selectPaymentMethod(boolean userPressedBack, int newPayType) {
        // Backing out of the chooser, or a detached fragment, leaves the current method unchanged.
        if (userPressedBack || getActivity() == null) {
            return;
        }

        // Google Pay needs READ_PHONE_STATE; without it the permission is requested and the choice
        // waits for onRequestPermissionsResult.
        if (
                newPayType == Constant.GOOGLE_PAY
                        && PermissionUtil.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, GooglePayUtil.REQUEST_READ_PHONE_STATE);
            return;
        }

        // Same rate rule as onCreateView, now for the new method.
        if (
                newPayType != Constant.CASH_ON_DELIVERY
                        && Float.parseFloat(
                        restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage_online()) > 0
        ) {
            taxPercent = restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage_online();
        } else {
            float branchTaxPercent = Float.parseFloat(restaurant.getRestaurant_branches().get(branchIndex).getTax_percentage());
            if (branchTaxPercent > 0) {
                taxPercent = String.valueOf(branchTaxPercent);
            } else {
                taxPercent = restaurant.getTax();
            }
        }
        updateTaxLabel();
        if (newPayType == Constant.CHECKOUT_PAY) {
            cardSaveLayout.setVisibility(View.VISIBLE);
        } else {
            cardSaveLayout.setVisibility(View.GONE);
        }
        // A new method resets the save-card choice, forgets the selected saved card and the typed
        // prefix, and removes any card discount before recalculating.
        cardCheckBox.setChecked(false, false);
        orderData.put("CARD_CHECK", "0");
        paymentType = newPayType;
        paymentText.setText(Constant.methodMap.get(newPayType));
        cashIcon.setImageResource(Constant.iconMap.get(newPayType));
        // PAY_TYPE is stored so onCreateView can restore the choice when the view is rebuilt.
        orderData.put("PAY_TYPE", String.valueOf(newPayType));
        Global.CARD = null;
        cardBin = "";
        cardDiscountLayout.setVisibility(View.GONE);
        cardDiscountText.setText("0");
        updateTotals();
    }

    /**
     * Called by ThreeDSecureFragment. isCompleted false means the user left the bank page, and an
     * empty PaRes is a failed check. The ACS result comes back to cardPaymentPresenter as request 52.
     */
    public void onPaResReceived(String paRes, boolean isCompleted) {
        if (isCompleted) {
            if (!TextUtils.isEmpty(paRes)) {
                // The card HUD shows while the ACS result is processed; the REQUEST_PROCESS_RESULT
                // branch of the card chain continues from there.
                cardPaymentProgressHud.setLabel(getString(R.string.processing_result));
                cardPaymentProgressHud.show();
                ProcessResultRequest processResultRequest = new ProcessResultRequest();
                processResultRequest.setApiOperation("PROCESS_ACS_RESULT");
                ProcessResultRequest.DSecure dSecure = new ProcessResultRequest.DSecure();
                dSecure.setPaRes(paRes);
                processResultRequest.set3DSecure(dSecure);
                // Same EM-prefixed id as the enrollment check, so the bank result is matched to
                // that transaction.
                String acsOrderId = "EM" + orderData.get("ORDER_ID");

                ApiRequest api = ApiClient.getPaymentApi();
                api.processAcsResult(Utility.getAuthentication(api.processAcsResult("", acsOrderId, processResultRequest).request()), acsOrderId, processResultRequest)
                        .enqueue(new ProcessResultCallback(cardPaymentPresenter));
            } else {
                checkoutPresenter.reportOrderError(orderId, "Failed at PaRes screen.");
                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
            }
        } else {
            checkoutPresenter.reportOrderError(orderId, "Rejected by user at Pares screen.");
        }
    }

    /**
     * <p>Update the cart items according to new response from server</p>
     *
     * @param data PlaceOrderResponse.Data
     */
    public final void updateCartItems(PlaceOrderResponse.Data data) {
        for (Dishes item : data.getDishes()) {
            // Dishes the branch marks with status "0" leave the cart; both maps are keyed by dish
            // id, so all option variants go at once.
            if (item.getDish_branch_status() != null
                    && item.getDish_branch_status().getStatus().equalsIgnoreCase("0")) {
                if (Global.CART_ITEM.containsKey(item.getId())) {
                    Global.CART_ITEM.remove(item.getId());
                    Global.CART_ITEM_QUANTITY.remove(item.getId());
                }
                continue;
            }
            // With stock tracking on, a stock of 0 or less removes the dish the same way.
            if (Global.RESTAURANT.getIs_stock_enable().equalsIgnoreCase("1")
                    && item.getDish_branch_stock() != null
                    && Float.parseFloat(item.getDish_branch_stock().getStock()) <= 0) {
                if (Global.CART_ITEM.containsKey(item.getId())) {
                    Global.CART_ITEM.remove(item.getId());
                    Global.CART_ITEM_QUANTITY.remove(item.getId());
                }
                continue;
            }
            // Each remaining dish's variants get the server prices; the branch status values
            // override the general ones when present.
            LinkedHashMap<String, Dishes> dishes = Global.CART_ITEM.get(item.getId());
            for (String dishId : dishes.keySet()) {
                Dishes dishesItem = dishes.get(dishId);
                //Update Price, Discount and Base Price
                dishesItem.setBase_price(item.getBase_price());
                dishesItem.setPrice(item.getPrice());
                dishesItem.setDiscount_price(item.getDiscount_price());
                dishesItem.setTax_amount(item.getTax_amount());
                if (item.getDish_branch_status() != null && !item.getDish_branch_status().getStatus().equalsIgnoreCase("0")) {
                    dishesItem.setPrice(item.getDish_branch_status().getPrice());
                    dishesItem.setBase_price(item.getDish_branch_status().getBase_price());
                    dishesItem.setDiscount_price(item.getDish_branch_status().getDiscount_price());
                    dishesItem.setTax_amount(item.getTax_amount());
                }
                //Create list of option ids
                ArrayList<Object> ids = new ArrayList<>();
                // Option ids in the cart are listed so server options can be matched to them by
                // position.
                for (DishOptions option : dishesItem.getDish_options()) {
                    ids.add(option.getId());
                }
                //Create list of new updated options
                ArrayList<DishOptions> newDishOptions = new ArrayList<>();
                // Only options the server still returns are kept, in the server's order; cart
                // options it omits are dropped.
                for (DishOptions option : item.getDish_options()) {
                    if (ids.contains(option.getId())) {
                        int position = ids.indexOf(option.getId());
                        DishOptions optionChild = dishesItem.getDish_options().get(position);
                        ArrayList<Object> subIds = new ArrayList<>();
                        for (DishSubOptions subOptions : optionChild.getDish_sub_options()) {
                            subIds.add(subOptions.getId());
                        }
                        // Selected sub-options present in both lists take the server price,
                        // discount price and tax.
                        for (DishSubOptions subOptions : option.getDish_sub_options()) {
                            if (subIds.contains(subOptions.getId())) {
                                int subPosition = subIds.indexOf(subOptions.getId());
                                DishSubOptions subOptionTemp = optionChild.getDish_sub_options().get(subPosition);
                                subOptionTemp.setPrice(subOptions.getPrice());
                                subOptionTemp.setDiscount_price(subOptions.getDiscount_price());
                                subOptionTemp.setTaxPrice(subOptions.getTaxPrice());
                            }
                        }
                        //Update sub options price
                        float price = 0;
                        // Each option's selected sub-option prices and taxes are summed and
                        // written into every one of its sub-options, so the first one carries the
                        // option total. Example: 50 and 30 both become "80.0".
                        float tax = 0;
                        for (DishSubOptions subOptions : optionChild.getDish_sub_options()) {
                            price = (Float.parseFloat(subOptions.getDiscount_price()) > 0 ? Float.parseFloat(subOptions.getDiscount_price()) : Float.parseFloat(subOptions.getPrice())) + price;
                            tax += Float.parseFloat(subOptions.getTaxPrice());
                        }
                        for (DishSubOptions subOptions : optionChild.getDish_sub_options()) {
                            subOptions.setPrice(String.valueOf(price));
                            subOptions.setTaxPrice(String.valueOf(tax));
                        }
                        newDishOptions.add(optionChild);
                    }
                }
                dishesItem.setDish_options(newDishOptions);
                // Option tax is read from each option's first sub-option, which now holds the
                // summed value.
                float taxPrice = 0;
                for (DishOptions options : dishesItem.getDish_options()) {
                    if (options.getDish_sub_options().size() > 0) {
                        taxPrice += Float.parseFloat(options.getDish_sub_options().get(0).getTaxPrice());
                    }
                }
                // The dish taxPrice is the server's base tax plus the options' tax, so "40" plus
                // 10 gives "50.0".
                dishesItem.setTaxPrice(String.valueOf(Float.parseFloat(item.getTaxPrice()) + taxPrice));
                // The price field in use, discount or regular, is replaced by the recalculated
                // total.
                if (Float.parseFloat(dishesItem.getDiscount_price()) > 0) {
                    dishesItem.setDiscount_price(String.valueOf(calculateDishPrice(dishesItem)));
                } else {
                    dishesItem.setPrice(String.valueOf(calculateDishPrice(dishesItem)));
                }
            }
        }
    }

    public final float calculateDishPrice(Dishes dish) {
        float price = 0;
        // A base price above 0 means the dish price is made of its options alone; otherwise the
        // discount or regular price is the start. Example: base 0, price 500 and a first
        // sub-option of 80 give 580.
        if (Float.parseFloat(dish.getDiscount_price()) > 0) {
            // does not have sub option
            if (Float.parseFloat(dish.getBase_price()) <= 0) {
                price += Float.parseFloat(dish.getDiscount_price());
            }
        } else {
            // does not have sub option
            if (Float.parseFloat(dish.getBase_price()) <= 0) {
                price += Float.parseFloat(dish.getPrice());
            }
        }
        // Only the first sub-option's price is added per option, since updateCartItems wrote the
        // option total there.
        for (DishOptions option : dish.getDish_options()) {
            if (option.getDish_sub_options().size() > 0) {
                price += Float.parseFloat(option.getDish_sub_options().get(0).getPrice());
            }
        }
        return price;
    }

    @Override
    public void onDismissed() {
        // The locale is restored through Utility.changeLocale before the abandoned card entry is
        // reported.
        Utility.changeLocale(getContext());
        checkoutPresenter.reportOrderError(orderId, "Rejected by user at enter card detail screen.");
    }

    /**
     * Type -6 still needs server confirmation with the returned transaction id. Types -9, 12, 13 and
     * 14 are taken as final when the page reports success. Other types are ignored.
     */
    @Override
    public void onPaymentResult(String response, String transactionId, boolean success, int payType) {
        Utility.changeLocale(getContext());
        if (payType == Constant.PAY_2M) {
            if (success) {
                progressHud.show();
                // Same token choice as the other confirm paths; the server's answer returns as
                // REQUEST_CONFIRM_ORDER.
                if (TextUtils.isEmpty(paymentToken)) {
                    checkoutPresenter.confirmPayment(orderId, transactionId, "Pay2M Response: " + response);
                } else {
                    checkoutPresenter.confirmPaymentWithToken(orderId, paymentToken, transactionId, "Pay2M Response: " + response);
                }
            } else {
                checkoutPresenter.reportOrderError(orderId, response);
                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
            }
        } else if (payType == Constant.HBL_PAY || payType == Constant.ADD_PAY || payType == Constant.APG || payType == Constant.STRIPE) {
            if (success) {
                showOrderSuccess();
            } else {
                Toast.makeText(getActivity(), R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onCardDetailsEntered(String session, boolean isCompleted) {
        // The session from the card screen and the order id are kept in orderData, where the ACS,
        // token and authorize steps read them.
        if (isCompleted) {
            cardPaymentProgressHud.setLabel(getString(R.string.please_wait));
            cardPaymentProgressHud.show();
            orderData.put("ORDER_ID", orderId);
            orderData.put("SESSION_ID", session);

            ConfirmDetailRequest confirmDetailRequest = new ConfirmDetailRequest();
            // Enrollment is checked for this session; the ConfirmDetailResponse is handled in the
            // REQUEST_CONFIRM_DETAIL branch of the card chain.
            confirmDetailRequest.setApiOperation("CHECK_3DS_ENROLLMENT");
            ConfirmDetailRequest.DSecure dSecure = new ConfirmDetailRequest.DSecure();

            ConfirmDetailRequest.AuthenticationRedirect authenticationRedirect = new ConfirmDetailRequest.AuthenticationRedirect();
            authenticationRedirect.setResponseUrl("https://admin.orders.example/services/emservices/redirect");
            dSecure.setAuthenticationRedirect(authenticationRedirect);
            confirmDetailRequest.set3DSecure(dSecure);

            ConfirmDetailRequest.Session sessionRequest = new ConfirmDetailRequest.Session();
            sessionRequest.setId(orderData.get("SESSION_ID"));
            confirmDetailRequest.setSession(sessionRequest);

            ConfirmDetailRequest.Order order = new ConfirmDetailRequest.Order();
            order.setAmount(orderData.get("AMOUNT"));
            order.setCurrency("PKR");
            confirmDetailRequest.setOrder(order);

            String enrollOrderId = "EM" + orderData.get("ORDER_ID");

            ApiRequest api = ApiClient.getPaymentApi();
            api.checkSessionEnrollment(Utility.getAuthentication(api.checkSessionEnrollment("", enrollOrderId, confirmDetailRequest).request()), enrollOrderId, confirmDetailRequest)
                    .enqueue(new ConfirmDetailCallback(cardPaymentPresenter));
        } else {
            // Backing out of card entry is reported; the order itself stays placed.
            checkoutPresenter.reportOrderError(orderId, "Rejected by user at enter card detail screen.");
        }
    }

    @Override
    public void onAddressesReceived(ArrayList<AddressData> addressDataArrayList) {

        // Delivery data comes from the selected location's first geofence, else the global
        // geofence; with neither, no DELIVERY_TIME is written and onClick later reports the area
        // as not served.
        if (Global.SELECTED_LOCATION != null) {
            orderData.put("DELIVERY_TIME", Global.SELECTED_LOCATION.getGeofences().get(0).getMax_delivery_time());
            orderData.put("DELIVERY_CHARGE", Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
            orderData.put("MIN_ORDER", Global.SELECTED_LOCATION.getGeofences().get(0).getMin_order());
        } else if (Global.GLOBAL_GEOFENCE != null) {
            orderData.put("DELIVERY_TIME", Global.GLOBAL_GEOFENCE.getMax_delivery_time());
            orderData.put("DELIVERY_CHARGE", Global.GLOBAL_GEOFENCE.getDelivery_charges());
            orderData.put("MIN_ORDER", Global.GLOBAL_GEOFENCE.getMin_order());
        }

        // Only the first address is used; the street follows the house number when present, and
        // parts are joined with the address_splitter string.
        String addressLine = addressDataArrayList.get(0).getHouse_num();
        if (!TextUtils.isEmpty(addressDataArrayList.get(0).getStreet())) {
            addressLine = TextUtils.concat(addressLine, getString(R.string.address_splitter), addressDataArrayList.get(0).getStreet()).toString();
        }

        String address = addressLine + getString(R.string.address_splitter) +
                addressDataArrayList.get(0).getAddressText();

        orderData.put("DELIVERY_ADDRESS", address);
        orderData.put("DELIVERY_ADDRESS_ID", addressDataArrayList.get(0).getId());
        // The coordinates are sent with the order only for guests.
        orderData.put("DELIVERY_ADDRESS_LAT", addressDataArrayList.get(0).getLat());
        orderData.put("DELIVERY_ADDRESS_LNG", addressDataArrayList.get(0).getLng());
        // Showing address on card
        selectAddressButton.setText(R.string.change);
        addressText.setText(orderData.get("DELIVERY_ADDRESS").replace(getString(R.string.address_splitter), ", "));
        // Totals are recomputed for the new delivery data.
        updateTotals();
    }

    public final void updateTaxLabel() {
        // Right-to-left layouts put the percentage before the word.
        if (Utility.isLayoutRtl(getContext())) {
            taxPercentText.setText("(" + taxPercent + "%) " + getString(R.string.tax));
        } else {
            taxPercentText.setText(getString(R.string.tax) + " (" + taxPercent + "%)");
        }
        // A rate of 0, such as "0.0", hides the tax row.
        if (Float.parseFloat(taxPercent) == 0) {
            taxLayout.setVisibility(View.GONE);
        }
    }

    public void onTpDirectPrime(String response, String id) {
        // Confirms the payment with the bank transaction id, attaching the serialized answer as
        // the note.
        progressHud.show();
        if (TextUtils.isEmpty(paymentToken)) {
            checkoutPresenter.confirmPayment(orderId, id, "TpDirect Response: " + response);
        } else {
            checkoutPresenter.confirmPaymentWithToken(orderId, paymentToken, id, "TpDirect Response: " + response);
        }
    }

    /**
     * Clears the promo discount, cash back, code and appliedPromo; applyCardDiscount calls it so a
     * card offer replaces any promo.
     */
    public final void resetPromo() {
        cashBackLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        discountText.setText("0");
        cashBackText.setText("0");
        promoCodeInput.setText("");
        appliedPromo = null;
        updateTotals();
    }

    public final void submitOrder(String token) {
        // Kept for the confirm steps, which use confirmPaymentWithToken when it is not empty.
        paymentToken = token;
        if (deliveryTimeText.getText().toString().equalsIgnoreCase(getString(R.string.asap_caps))) {
            orderData.put("DELIVERY_MODE", "ASAP");
        } else {
            orderData.put("DELIVERY_MODE", "NOT_ASAP");
        }
        // AMOUNT is the grand total exactly as shown, commas included; readers strip the commas
        // where they parse it.
        orderData.put("AMOUNT", grandTotalText.getText().toString());
        orderRequest = new OrderRequest();
        // The timestamp is the current time in milliseconds followed by a random number of up to
        // 1,000,000.
        orderRequest.setTimestamp(String.valueOf(MyApplication.currentCalendar.getTime().getTime()) + String.valueOf(Math.round(Math.random() * 1E06)));
        orderRequest.setAppVersion(String.valueOf(getResources().getInteger(R.integer.version)));

        // add charges and points
        orderRequest.setUser_wallet_credit(walletAmountText.getText().toString().replace(",", ""));
        // The wallet and loyalty amounts sent above are the capped values updateTotals wrote, not
        // the balances; cash back is sent as wallet credit to add.
        orderRequest.setUser_wallet_to_add(cashBackText.getText().toString());
        orderRequest.setLoyalty_amount(loyaltyPointsText.getText().toString().replace(",", ""));
        orderRequest.setTotalprice(orderData.get("AMOUNT").replace(",", ""));
        orderRequest.setTax(taxPercent);

        orderRequest.setFbr_pos_charge_enabled(restaurant.getRestaurant_branches().get(branchIndex).getFbr_pos_charge_enabled());
        orderRequest.setFbr_pos_charge_value(restaurant.getRestaurant_branches().get(branchIndex).getFbr_pos_charge_value());
        orderRequest.setInstruction(instructionsText.getText().toString());
        float actualSubTotal = 0;
        // Delivery types sent: "2" pick-up, "4" dine-in, "0" ASAP delivery and "1" scheduled
        // delivery; pick-up and dine-in use the branch prep time as ETA and no address.
        if (orderMode.equalsIgnoreCase("Pick-Up")) {
            orderRequest.setUser_address("PICK-UP");
            orderRequest.setDelivery_eta(restaurant.getRestaurant_branches().get(branchIndex).getOrder_prep_time_in_min());
            orderRequest.setUseraddressId("0");
            orderRequest.setDelivery_charges("0");
            orderRequest.setDelivery_type("2");
        } else if (orderMode.equalsIgnoreCase("Dine-In")) {
            orderRequest.setUser_address("DINE-IN");
            orderRequest.setDelivery_eta(restaurant.getRestaurant_branches().get(branchIndex).getOrder_prep_time_in_min());
            orderRequest.setUseraddressId("0");
            orderRequest.setDelivery_charges("0");
            orderRequest.setDelivery_type("4");
        } else {
            float deliveryCharge = 0;
            // The delivery charge is recomputed from the geofence and threshold rather than read
            // from the view, by the same rule as updateTotals. Example: threshold 1000 with sub
            // total 1200 sends 0; threshold 0 sends the geofence charge.
            float threshold = restaurant.getRestaurant_branches().get(branchIndex).getDelivery_charges_threshold();
            if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences() != null
                    && Global.SELECTED_LOCATION.getGeofences().size() > 0) {
                orderRequest.setGeofence(Global.SELECTED_LOCATION.getGeofences().get(0));
                // Delivery is charged until the free delivery threshold is reached
                if (threshold - Float.parseFloat(subTotalText.getText().toString().replace(",", "")) > 0
                        || threshold <= 0) {
                    deliveryCharge = Float.parseFloat(Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
                }
            } else if (Global.GLOBAL_GEOFENCE != null) {
                orderRequest.setGeofence(Global.GLOBAL_GEOFENCE);
                if (threshold - Float.parseFloat(subTotalText.getText().toString().replace(",", "")) > 0
                        || threshold <= 0) {
                    deliveryCharge = Float.parseFloat(Global.GLOBAL_GEOFENCE.getDelivery_charges());
                }
            }
            orderRequest.setUser_address(orderData.get("DELIVERY_ADDRESS"));
            orderRequest.setDelivery_eta(orderData.get("DELIVERY_TIME"));
            orderRequest.setUseraddressId(orderData.get("DELIVERY_ADDRESS_ID"));
            orderRequest.setDelivery_charges(String.valueOf(deliveryCharge));
            if (deliveryTimeText.getText().toString().equalsIgnoreCase(getString(R.string.asap_caps))) {
                orderRequest.setDelivery_type("0");
            } else {
                orderRequest.setDelivery_type("1");
            }

            if (TextUtils.isEmpty(Global.SESSION)) {
                orderRequest.setLatitude(orderData.get("DELIVERY_ADDRESS_LAT"));
                orderRequest.setLongitude(orderData.get("DELIVERY_ADDRESS_LNG"));
            }
        }
        // Adding customer's info if not logged in
        if (TextUtils.isEmpty(Global.SESSION)) {
            // Guests send their name, the number with its plus sign and the verified token;
            // logged-in orders carry no token, which selects placeOrder below.
            orderRequest.setCustomer_name(customerNameInput.getText().toString());
            orderRequest.setCustomer_phone(countryCodePicker.getFullNumberWithPlus());
            orderRequest.setToken(token);
        }
        orderRequest.setSubtotal(subTotalText.getText().toString().replace(",", ""));
        orderRequest.setRestId(restaurant.getId());
        orderRequest.setRest_brId(orderData.get("BRANCH_ID"));
        orderRequest.setUniqueCode("XCV-A12-67i");

        // A grand total of 0 is sent as cash, since nothing is left to pay online.
        if (Float.parseFloat(orderData.get("AMOUNT").replace(",", "")) > 0) {
            orderRequest.setPayment_type(Constant.payMap.get(paymentType));
        } else {
            orderRequest.setPayment_type(Constant.payMap.get(Constant.CASH_ON_DELIVERY));
        }
        orderRequest.setOrder_type("7");
        orderRequest.setStatus("0");
        if (deliveryTimeText.getText().toString().equalsIgnoreCase(getString(R.string.asap_caps))) {
            orderRequest.setPreorder_deliveryTime("ASAP");
        } else {
            // Scheduled time from the picker text, with " at" turned into a comma.
            orderRequest.setPreorder_deliveryTime(deliveryTimeText.getText().toString().replace(" at", ","));
        }

        orderRequest.setTaxAmount(taxText.getText().toString().replace(",", ""));

        ArrayList<OrderRequest.OrderDetailsUpload> orderDetails = new ArrayList<>();
        // One detail line per dish and option variant.
        for (String dishId : Global.CART_ITEM_QUANTITY.keySet()) {
            for (String optionKey : Global.CART_ITEM_QUANTITY.get(dishId).keySet()) {
                OrderRequest.OrderDetailsUpload orderDetail = new OrderRequest.OrderDetailsUpload();
                orderDetail.setQuantity(String.valueOf(Global.CART_ITEM_QUANTITY.get(dishId).get(optionKey)));
                int quantity = Global.CART_ITEM_QUANTITY.get(dishId).get(optionKey);
                Dishes dishesItem = Global.CART_ITEM.get(dishId).get(optionKey);
                // The line price is the unit price in use times quantity, formatted and stripped
                // of commas; 450 × 2 gives 900.
                float price = Float.parseFloat(dishesItem.getDiscount_price()) > 0
                        ? Float.parseFloat(dishesItem.getDiscount_price()) : Float.parseFloat(dishesItem.getPrice());
                price *= quantity;
                ArrayList<Integer> subOptionIds = new ArrayList<>();
                orderDetail.setApply_commission(dishesItem.getApply_commission());
                orderDetail.setPrice(Utility.formatNumber(price).replace(",", ""));
                orderDetail.setDishId(dishesItem.getId());
                orderDetail.setDescr(dishesItem.getDesc());
                // actual_price is taxPrice times quantity, and the sum over all lines becomes
                // actual_subtotal.
                float actualPrice = Float.parseFloat(dishesItem.getTaxPrice()) * quantity;
                orderDetail.setActual_price(Utility.formatNumber(actualPrice).replace(",", ""));
                actualSubTotal += actualPrice;
                // Details join the name, description and each option with its sub-options using
                // "~", for example "Burger~Spicy~Size: Large"; the trailing ", " after each
                // option's sub-options is cut.
                String description = dishesItem.getName();
                if (!TextUtils.isEmpty(dishesItem.getDesc())) {
                    description = TextUtils.concat(description, "~", dishesItem.getDesc()).toString();
                }
                if (dishesItem.getDish_options().size() > 0) {
                    for (DishOptions options : dishesItem.getDish_options()) {
                        if (options.getDish_sub_options().size() > 0) {
                            description = TextUtils.concat(description, "~", options.getName(), ": ").toString();
                        }
                        for (DishSubOptions subOptions : options.getDish_sub_options()) {
                            // Sub-option ids are parsed as integers and sent as a JSON array such
                            // as "[12,15]".
                            subOptionIds.add(Integer.parseInt(subOptions.getId()));
                            description = TextUtils.concat(description, subOptions.getName(), ", ").toString();
                        }
                        //Remove extra , from last
                        if (options.getDish_sub_options().size() > 0) {
                            description = description.substring(0, description.length() - 2);
                        }
                    }
                }
                orderDetail.setSelectedSubOptionsIds(new Gson().toJson(subOptionIds));
                orderDetail.setDetails(description);
                orderDetails.add(orderDetail);
            }
        }

        // Promo dishes go as single lines, with their own price as both price and actual price.
        for (Dishes dishesItem : promoAdapter.dishes) {
            OrderRequest.OrderDetailsUpload orderDetail = new OrderRequest.OrderDetailsUpload();
            orderDetail.setQuantity("1");
            orderDetail.setApply_commission(dishesItem.getApply_commission());
            orderDetail.setPrice(dishesItem.getPrice());
            orderDetail.setDishId(dishesItem.getId());
            orderDetail.setDescr(dishesItem.getDesc());
            orderDetail.setActual_price(dishesItem.getPrice());
            orderDetail.setDetails(dishesItem.getName());
            orderDetail.setIs_promo_dish(dishesItem.getIsPromoDish());
            orderDetails.add(orderDetail);
        }
        orderRequest.setOrderDetails(orderDetails);
        orderRequest.setActual_subtotal(String.valueOf(actualSubTotal));

        // Adding promo code and discount
        orderRequest.setCard_discount(cardDiscountText.getText().toString().replace(",", ""));
        if ((Global.CARD != null || !TextUtils.isEmpty(cardBin)) && cardDiscounts.size() > 0 && appliedPromo == null) {
            CardResponse.Data card = Global.CARD;
            if (card != null) {
                card.getCard_num();
            }
        }
        if (appliedPromo != null) {
            orderRequest.setPromo_code(appliedPromo.getData().getCode());
            orderRequest.setPromo_discount(discountText.getText().toString().replace(",", ""));
        }
        orderRequest.setSend_dish_obj("1");
        // The save-card flag goes only with CHECKOUT_PAY and the box ticked; STRIPE orders carry a
        // callback URL instead.
        if (paymentType == Constant.CHECKOUT_PAY && cardCheckBox.isChecked()) {
            orderRequest.setSave_card("1");
        } else if (paymentType == Constant.STRIPE) {
            orderRequest.setCallback_url("stg-app.orders.example:3000/application/stripe/success");
        }
        OrderRequest order = orderRequest;

        // A token selects the guest endpoint; either answer is handled by handlePlaceOrder through
        // REQUEST_PLACE_ORDER.
        ApiRequest api = ApiClient.getApi();
        (TextUtils.isEmpty(order.getToken())
                ? api.placeOrder(Utility.getAuthentication(api.placeOrder("", order).request()), order)
                : api.placeGuestOrder(Utility.getAuthentication(api.placeGuestOrder("", order.getToken(), order).request()), order.getToken(), order))
                .enqueue(new OrderResponseCallback(checkoutPresenter));
    }

    public final void applyCardPayment(CardResponse.Data card) {
        // Choosing a saved card turns off the save-card option and hides it.
        cardCheckBox.setChecked(false, false);
        cardSaveLayout.setVisibility(View.GONE);
        orderData.put("CARD_CHECK", "0");
        // PAY_TYPE is reset because the card itself is restored from Global.CARD when the view is
        // rebuilt; paymentType still becomes CHECKOUT_PAY.
        orderData.put("PAY_TYPE", String.valueOf(Constant.NOT_SELECTED));
        paymentType = Constant.CHECKOUT_PAY;
        Global.CARD = card;
        // The icon follows the card type, with a generic card logo for unknown types.
        if (Constant.cardMap.containsKey(card.getType())) {
            cashIcon.setImageResource(Constant.cardMap.get(card.getType()));
        } else {
            cashIcon.setImageResource(R.drawable.logo_card);
        }
        paymentText.setText(card.getCard_num());
        // Offers apply if already loaded; otherwise the REQUEST_CARD_DISCOUNT answer applies them
        // later.
        applyCardDiscount(true);
    }

    public final void applyCardDiscount(boolean showMessage) {
        // Runs only with a saved card or a typed prefix, loaded offers and no promo.
        if ((Global.CARD != null || !TextUtils.isEmpty(cardBin)) && cardDiscounts.size() > 0 && appliedPromo == null) {
            // The prefix is the first six characters of the saved card number, or the typed
            // prefix.
            String bin = Global.CARD != null ? Global.CARD.getCard_num().substring(0, 6) : cardBin;

            boolean applied = false;
            for (CardDiscountResponse.Data temp : cardDiscounts) {
                // The first offer with a matching bin is used.
                if (bin.equalsIgnoreCase(temp.getBin_num())) {
                    float minOrder = Float.parseFloat(temp.getMin_order_amount());
                    float subTotal = Float.parseFloat(subTotalText.getText().toString().replace(",", ""));
                    // Below the offer minimum the card discount is cleared and the promo reset;
                    // the message shows only for a typed prefix and when asked. Example: minimum
                    // 1500 against a sub total of 1200.
                    if (minOrder > subTotal) {
                        cardDiscountLayout.setVisibility(View.GONE);
                        cardDiscountText.setText("0.00");
                        resetPromo();
                        if (showMessage && Global.CARD == null) {
                            String message = getString(R.string.minimum_order_amount_to_avail_this_discount_is)
                                    + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol())
                                    + " "
                                    + temp.getMin_order_amount();
                            showErrorMessage(message);
                        }
                        return;
                    }
                    // A flat price is used when above 0, else a percent of the sub total capped at
                    // the maximum. Example: 10 percent of 1200 is 120, capped at 100.
                    if (Float.parseFloat(temp.getDiscount_price()) > 0) {
                        cardDiscountText.setText(Utility.formatNumber(temp.getDiscount_price()));
                    } else {
                        float discountAmount = Float.parseFloat(temp.getDiscount_percent()) * subTotal / 100;
                        float maxDiscountAmount = Float.parseFloat(temp.getMax_discount_amount());
                        if (discountAmount > maxDiscountAmount) {
                            cardDiscountText.setText(Utility.formatNumber(maxDiscountAmount));
                        } else {
                            cardDiscountText.setText(Utility.formatNumber(discountAmount));
                        }
                    }
                    if (showMessage) {
                        String message = Utility.getCurrentLanguageValue(temp.getBin_type()) + " " + getString(R.string.offer_applied);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                    cardDiscountLayout.setVisibility(View.VISIBLE);
                    // resetPromo recalculates the totals with the new card discount and removes
                    // any promo.
                    resetPromo();
                    applied = true;
                    break;
                }
            }
            // The no-offer toast is shown only for a typed prefix.
            if (showMessage && !applied && Global.CARD == null) {
                Toast.makeText(getActivity(), R.string.sorry_no_discounts_available_for_your_card_type_please_proceed_to_order_placement, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void handlePlaceOrder(PlaceOrderResponse placeOrderResponse) {
        // A non-200 answer shows the server message and leaves the cart and orderId as they were.
        if (!placeOrderResponse.getStatus().equalsIgnoreCase("200")) {
            Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(placeOrderResponse.getMsg()), Toast.LENGTH_LONG).show();
            return;
        }
        // orderId is set before any hand-off, since every payment path and error report uses it.
        orderId = placeOrderResponse.getData().getId();
        // Cash and card on delivery need no online payment
        if (paymentType == Constant.CASH_ON_DELIVERY || paymentType == Constant.CARD_ON_DELIVERY) {
            showOrderSuccess();
            return;
        }
        // A total fully covered by wallet or loyalty also finishes here.
        if (Float.parseFloat(orderData.get("AMOUNT").replace(",", "")) <= 0) {
            showOrderSuccess();
            return;
        }
        CardResponse.Data card = Global.CARD;
        if (card != null) {
            // With a saved card and type -5, the card screen receives the card. Any other type
            // with a saved card runs the enrollment check directly with the card's token through
            // cardPaymentPresenter.
            if (paymentType == Constant.CHECKOUT_PAY) {
                CardPaymentFragment fragment = new CardPaymentFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("CARD", card);
                arguments.putString("ORDER_ID", orderId);
                fragment.setArguments(arguments);
                fragment.listener = this;
                FragmentManager fragmentManager = getFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("CartFragment");
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commitAllowingStateLoss();
            } else {
                // The saved card's token goes to the enrollment check; ORDER_ID is stored for the
                // later ACS and authorize steps.
                String token = card.getToken();
                cardPaymentProgressHud.setLabel(getString(R.string.please_wait));
                cardPaymentProgressHud.show();
                orderData.put("ORDER_ID", orderId);

                EnrollCardRequest enrollCardRequest = new EnrollCardRequest();
                enrollCardRequest.setApiOperation("CHECK_3DS_ENROLLMENT");
                EnrollCardRequest.DSecure dSecure = new EnrollCardRequest.DSecure();
                EnrollCardRequest.AuthenticationRedirect authenticationRedirect = new EnrollCardRequest.AuthenticationRedirect();
                authenticationRedirect.setResponseUrl("https://admin.orders.example/services/emservices/redirect");
                dSecure.setAuthenticationRedirect(authenticationRedirect);
                enrollCardRequest.set3DSecure(dSecure);
                EnrollCardRequest.SourceOfFunds sourceOfFunds = new EnrollCardRequest.SourceOfFunds();
                sourceOfFunds.setToken(token);
                enrollCardRequest.setSourceOfFunds(sourceOfFunds);
                EnrollCardRequest.Order order = new EnrollCardRequest.Order();
                order.setAmount(orderData.get("AMOUNT"));
                order.setCurrency("PKR");
                enrollCardRequest.setOrder(order);
                // EM-prefixed id shared by the enrollment, ACS and authorize calls.
                String enrollOrderId = "EM" + orderData.get("ORDER_ID");

                ApiRequest api = ApiClient.getPaymentApi();
                api.checkEnrollment(Utility.getAuthentication(api.checkEnrollment("", enrollOrderId, enrollCardRequest).request()), enrollOrderId, enrollCardRequest)
                        .enqueue(new EnrollCallback(cardPaymentPresenter));
            }
        } else if (paymentType == Constant.CREDIT_CARD) {
            CardDiscountFragment fragment = new CardDiscountFragment();
            fragment.listener = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.CHECKOUT_PAY) {
            CardPaymentFragment fragment = new CardPaymentFragment();
            Bundle arguments = new Bundle();
            arguments.putString("ORDER_ID", orderId);
            fragment.setArguments(arguments);
            fragment.listener = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.PAY_2M) {
            // The base address is picked by the pay2m_live boolean resource; the amount is parsed
            // as a float, so "1,231.00" is sent as 1231.0.
            String url = getResources().getBoolean(R.bool.pay2m_live) ? "https://vistamoney.info/" : "https://test.paymentsbox.net/";
            String redirect = url + "paymentgateway-external/checkoutvista.xhtml?trackId=" + orderId
                    + "&terminalId=" + getString(R.string.pay_2m_terminal_id)
                    + "&amount=" + Float.parseFloat(orderData.get("AMOUNT").replace(",", ""))
                    + "&currency=" + Utility.getDefaultLanguageValue(Global.RESTAURANT.getCurrency_symbol());
            WebPaymentFragment fragment = WebPaymentFragment.newInstance(redirect, Constant.PAY_2M);
            fragment.callback = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.HBL_PAY) {
            WebPaymentFragment fragment = WebPaymentFragment.newInstance(
                    ApiClient.getBaseUrl() + "external/v1/makePayment?orderId=" + orderId, Constant.HBL_PAY);
            fragment.callback = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.APG) {
            WebPaymentFragment fragment = WebPaymentFragment.newInstance(
                    ApiClient.getBaseUrl() + "external/v1/apgPayment?orderId=" + orderId, Constant.APG);
            fragment.callback = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.STRIPE) {
            // The Stripe page gets the server's total price from the place-order answer, not the
            // local AMOUNT.
            WebPaymentFragment fragment = WebPaymentFragment.newInstance(
                    getString(R.string.web_url) + "stripe?orderId=" + orderId + "&amount=" + placeOrderResponse.getData().getTotalprice(), Constant.STRIPE);
            fragment.callback = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else if (paymentType == Constant.ADD_PAY) {
            // Lazily build the client for the online payment service
            if (ApiClient.onlinePaymentApi == null) {
                // Three-minute connect and read timeouts; body logging is added only when the
                // logging boolean resource is true.
                OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                        .connectTimeout(3L, TimeUnit.MINUTES)
                        .readTimeout(3L, TimeUnit.MINUTES);
                if (Global.CONTEXT.getResources().getBoolean(R.bool.logging)) {
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    okBuilder.addInterceptor(interceptor);
                }
                okBuilder.addInterceptor(new LoggingInterceptorHolder());
                // A basic-auth header built from the Constant credentials is added by
                // AuthHeaderInterceptor when non-empty.
                String basicCredentials = Credentials.basic(Constant.USER, Constant.PASSWORD);
                if (!TextUtils.isEmpty(basicCredentials)) {
                    okBuilder.addInterceptor(new AuthHeaderInterceptor(basicCredentials));
                }
                // Stored in the static field, so later ADD_PAY orders reuse this client with its
                // timeouts and headers.
                ApiClient.onlinePaymentApi = new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .client(okBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiRequest.class);
            }
            ApiRequest onlineApi = ApiClient.onlinePaymentApi;
            // The AddPayInitialResponse is handled in the REQUEST_ADD_PAY_URL branch, which opens
            // the returned payment page.
            onlineApi.initiateOnlinePayment(Utility.getAuthentication(onlineApi.initiateOnlinePayment("", orderId).request()), orderId)
                    .enqueue(new OnlinePaymentCallback(checkoutPresenter));
            progressHud.show();
        } else if (paymentType == Constant.GOOGLE_PAY) {
            // Google Pay shows the final total in the restaurant currency; the result comes back
            // through paymentReceiver.
            GooglePayUtil.getGooglePay(getActivity()).requestPayment(TransactionInfo.newBuilder()
                    .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                    .setTotalPrice(orderData.get("AMOUNT").replace(",", ""))
                    .setCurrencyCode(Utility.getDefaultLanguageValue(Global.RESTAURANT.getCurrency_symbol()))
                    .build(), GooglePayUtil.LOAD_PAYMENT_DATA_REQUEST_CODE);
        } else if (paymentType == Constant.QPAY) {
            // QpaySdk is filled with the order total, address and user details, then started with
            // the order id as reference.
            QpaySdk qpayPayment = new QpaySdk(getActivity());
            qpayPayment.setCurrency(Utility.getDefaultLanguageValue(Global.RESTAURANT.getCurrency_symbol()));
            qpayPayment.setCountry("QA");
            if (Global.SELECTED_LOCATION != null) {
                qpayPayment.setCity(Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()));
                qpayPayment.setState(Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()));
            } else if (Global.GLOBAL_GEOFENCE != null) {
                qpayPayment.setCity(Utility.getDefaultLanguageValue(Global.GLOBAL_GEOFENCE.getArea_name()));
                qpayPayment.setState(Utility.getDefaultLanguageValue(Global.GLOBAL_GEOFENCE.getArea_name()));
            }
            qpayPayment.setAddress(addressText.getText().toString());
            qpayPayment.setEmail(Global.EMAIL);
            qpayPayment.setName(Global.USERNAME);
            qpayPayment.setPhone(Global.CONTACT_NUM);
            // The amount goes through a float, so "1,231.00" becomes 1231.0.
            qpayPayment.setAmount(BigDecimal.valueOf(Float.parseFloat(orderData.get("AMOUNT").replace(",", ""))));
            qpayPayment.setReferenceId(orderId);
            qpayPayment.setDescription(orderId);
            qpayPayment.setGatewayId("YOUR_QPAY_GATEWAY_ID");
            qpayPayment.setSecretKey("YOUR_QPAY_SECRET_KEY");
            qpayPayment.setMode("Test");
            qpayPayment.doPayment();
        } else if (paymentType == Constant.CCAVENUE_PAY) {
            // MerchantDetails carries the order id, total and currency; billing and shipping take
            // the session or guest contact and the branch state and city.
            MerchantDetails merchantDetails = new MerchantDetails();
            merchantDetails.setAccess_code("YOUR_CCAVENUE_ACCESS_CODE");
            merchantDetails.setMerchant_id("YOUR_CCAVENUE_MERCHANT_ID");
            merchantDetails.setCurrency(Utility.getDefaultLanguageValue(Global.RESTAURANT.getCurrency_symbol()));
            merchantDetails.setAmount(orderData.get("AMOUNT").replace(",", ""));
            merchantDetails.setRedirect_url("https://merchantv2.orders.example/external/v1/ccavResponseHandler");
            merchantDetails.setCancel_url("https://merchantv2.orders.example/external/v1/ccavResponseHandler");
            merchantDetails.setRsa_url("https://merchantv2.orders.example/external/v1/getRsa");
            merchantDetails.setOrder_id(orderId);
            merchantDetails.setCCAvenue_promo(false);
            merchantDetails.setPromo_code("");
            merchantDetails.setCustomer_id("User");
            merchantDetails.setShow_addr(false);
            merchantDetails.setAdd1("Param 1");
            merchantDetails.setAdd2("Param 2");
            merchantDetails.setAdd3("Param 3");
            merchantDetails.setAdd4("Param 4");
            merchantDetails.setAdd5("Param 5");

            String billingName = Global.USERNAME;
            String billingContactNum = Global.CONTACT_NUM;

            if (TextUtils.isEmpty(Global.SESSION)) {
                billingName = customerNameInput.getText().toString();
                billingContactNum = countryCodePicker.getFullNumberWithPlus();
            }

            BillingAddress billingAddress = new BillingAddress();
            billingAddress.setName(billingName);
            billingAddress.setAddress(addressText.getText().toString());
            billingAddress.setState(Utility.getCurrentLanguageValue(restaurant.getRestaurant_branches().get(branchIndex).getState().getName()));
            billingAddress.setCity(Utility.getCurrentLanguageValue(restaurant.getRestaurant_branches().get(branchIndex).getCity().getName()));
            billingAddress.setTelephone(billingContactNum);
            billingAddress.setEmail(Global.EMAIL);
            ShippingAddress shippingAddress = new ShippingAddress();
            shippingAddress.setName(billingName);
            shippingAddress.setAddress(addressText.getText().toString());
            shippingAddress.setState(Utility.getCurrentLanguageValue(restaurant.getRestaurant_branches().get(branchIndex).getState().getName()));
            shippingAddress.setCity(Utility.getCurrentLanguageValue(restaurant.getRestaurant_branches().get(branchIndex).getCity().getName()));
            shippingAddress.setTelephone(billingContactNum);

            // PaymentSdkHolder is a lazily created shared instance; this fragment becomes its
            // listener, and the listener set on CustomModel forwards SDK results to it.
            if (PaymentSdkHolder.instance == null) {
                PaymentSdkHolder.instance = new PaymentSdkHolder();
            }
            PaymentSdkHolder holder = PaymentSdkHolder.instance;
            holder.listener = this;
            CustomModel.getInstance().setListener(new PaymentSdkCallback(holder, this));
            Intent intent = new Intent(getContext(), PaymentOptions.class);
            intent.putExtra("merchant", merchantDetails);
            intent.putExtra("billing", billingAddress);
            intent.putExtra("shipping", shippingAddress);
            startActivity(intent);
        } else if (paymentType == Constant.TAP_PAY_DIRECT) {
            String billingName = Global.USERNAME;
            String billingContactNum = Global.CONTACT_NUM;

            if (TextUtils.isEmpty(Global.SESSION)) {
                billingName = customerNameInput.getText().toString();
                billingContactNum = countryCodePicker.getFullNumberWithPlus();
            }

            String address = addressText.getText().toString();
            // TAP_PAY_DIRECT opens ContactPaymentFragment with the order id and the billing name,
            // number and address.
            ContactPaymentFragment fragment = new ContactPaymentFragment();
            Bundle arguments = new Bundle();
            arguments.putString("ORDER_ID", orderId);
            arguments.putString("NAME", billingName);
            arguments.putString("CONTACT", billingContactNum);
            arguments.putString("ADDRESS", address);
            fragment.setArguments(arguments);
            fragment.listener = this;
            FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("CartFragment");
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            // Ask for the mobile wallet number
            final String walletOrderId = orderId;
            // Any other type, including the three wallet types labeled below, gets this dialog;
            // the number is capped at 11 digits like the "03xxxxxxxxx" hint, and
            // WalletNumberSubmitListener continues with it.
            View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_password, null);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).setCancelable(false).create();
            dialog.show();
            TextView headingText = dialogLayout.findViewById(R.id.text_heading);
            TextView descText = dialogLayout.findViewById(R.id.text_description);
            TextView submitButton = dialogLayout.findViewById(R.id.btn_submit);
            TextView cancelButton = dialogLayout.findViewById(R.id.btn_cancel);
            TextView noteText = dialogLayout.findViewById(R.id.text_note);
            final EditText numberInput = dialogLayout.findViewById(R.id.text_email_add);
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            //Show disclaimer for jazz cash and sim sim wallet
            noteText.setVisibility(View.VISIBLE);

            if (paymentType == Constant.JAZZ_CASH_MOBILE_ACCOUNT) {
                headingText.setText(R.string.jazz_cash_mobile_account);
                descText.setText(R.string.enter_your_jazz_cash_mobile_account_number_here);
            } else if (paymentType == Constant.SIM_SIM_FINGA) {
                headingText.setText(R.string.sim_sim_mobile_wallet);
                descText.setText(R.string.enter_your_sim_sim_mobile_wallet_number_here);
            } else if (paymentType == Constant.EASY_PAISA_MOBILE_ACCOUNT) {
                headingText.setText(R.string.easy_paisa_mobile_wallet);
                descText.setText("Enter your EasyPaisa mobile account number here");
            }

            numberInput.setHint(getString(R.string.format) + ": 03xxxxxxxxx");
            submitButton.setText(R.string.proceed);
            submitButton.setOnClickListener(new WalletNumberSubmitListener(this, numberInput, walletOrderId, dialog));
            cancelButton.setOnClickListener(new WalletNumberCancelListener(this, walletOrderId, dialog));
        }
    }

    public final void handlePromoDetail(PromoDetailResponse promoDetailResponse) {
        // A non-200 answer shows the details text from the answer and changes nothing.
        if (!promoDetailResponse.getStatus().equalsIgnoreCase("200")) {
            showErrorMessage(Utility.getCurrentLanguageValue(promoDetailResponse.getData().getDetails()));
            return;
        }
        float minOrderAmount = Float.parseFloat(promoDetailResponse.getData().getMin_order_amount());
        float subTotal = Float.parseFloat(subTotalText.getText().toString().replace(",", ""));
        //Check promo code restaurant id
        if (!TextUtils.isEmpty(promoDetailResponse.getData().getRestId())) {
            // An included restaurant list must contain RESTAURANT_ID; otherwise an excluded list
            // must not contain it. Example: "12,15" accepts "15", and ids match only as exact
            // text.
            String[] ids = promoDetailResponse.getData().getRestId().split(",");
            ArrayList<String> tempList = new ArrayList<>(Arrays.asList(ids));
            if (!tempList.contains(orderData.get("RESTAURANT_ID"))) {
                showErrorMessage(getString(R.string.promo_not_applicable_on_this_restaurant));
                return;
            }
        } else if (!TextUtils.isEmpty(promoDetailResponse.getData().getExcluded_restIds())) {
            String[] ids = promoDetailResponse.getData().getExcluded_restIds().split(",");
            ArrayList<String> tempList = new ArrayList<>(Arrays.asList(ids));
            if (tempList.contains(orderData.get("RESTAURANT_ID"))) {
                showErrorMessage(getString(R.string.promo_not_applicable_on_this_restaurant));
                return;
            }
        }
        // Minimum order against the sub total: 500 against 420 refuses with "500.0".
        if (minOrderAmount > subTotal) {
            String message = getString(R.string.minimum_order_amount_to_use_this_promo_is)
                    + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " "
                    + String.valueOf(minOrderAmount);
            showErrorMessage(message);
            return;
        }
        TextView discountAmountText;
        // Type "1" is cash back, shown in cashBackText; other types lower the price through
        // discountText.
        if (promoDetailResponse.getData().getPromo_type().equalsIgnoreCase("1")) {
            discountAmountText = cashBackText;
        } else {
            discountAmountText = discountText;
        }
        // A flat price is used when above 0, else a percent of the sub total capped at the
        // maximum. Example: 20 percent of 1000 is 200, capped at 150.
        if (Float.parseFloat(promoDetailResponse.getData().getDiscount_price()) > 0) {
            discountAmountText.setText(Utility.formatNumber(promoDetailResponse.getData().getDiscount_price()));
        } else {
            float discountAmount = Float.parseFloat(promoDetailResponse.getData().getDiscount_percent()) * subTotal / 100;
            float maxDiscountAmount = Float.parseFloat(promoDetailResponse.getData().getMax_discount_amount());
            if (discountAmount > maxDiscountAmount) {
                discountAmountText.setText(Utility.formatNumber(maxDiscountAmount));
            } else {
                discountAmountText.setText(Utility.formatNumber(discountAmount));
            }
        }
        // A promo replaces any card discount
        cardDiscountLayout.setVisibility(View.GONE);
        cardDiscountText.setText("0");

        // Get free dishes
        ArrayList<Dishes> dealItems = promoDetailResponse.getData().getDishes();
        // The free dishes replace the promo list; a null list leaves it empty.
        promoAdapter.dishes.clear();
        if (dealItems != null) {
            promoAdapter.dishes.addAll(dealItems);
        }
        promoAdapter.notifyDataSetChanged();
        // Totals are recalculated before the row shows; a cash-back amount does not lower the
        // grand total, since updateTotals ignores cashBackText and submitOrder sends it as wallet
        // credit to add.
        updateTotals();
        if (promoDetailResponse.getData().getPromo_type().equalsIgnoreCase("1")) {
            cashBackLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }
        // Stored last, so appliedPromo is set only after every check has passed.
        appliedPromo = promoDetailResponse;
    }

    public final void handlePromoUse(PromoUseResponse promoUseResponse) {
        // Any status but 200 means the code cannot be used: the promo is cleared, totals
        // recalculated and the HUD from confirmPlaceOrder closed.
        if (!promoUseResponse.getResponse().getStatus().equalsIgnoreCase("200")) {
            discountText.setText("0");
            cashBackText.setText("0");
            promoCodeInput.setText("");
            discountLayout.setVisibility(View.GONE);
            cashBackLayout.setVisibility(View.GONE);
            updateTotals();
            appliedPromo = null;
            progressHud.dismiss();
            Toast.makeText(getActivity(), R.string.code_already_used, Toast.LENGTH_LONG).show();
            return;
        }
        // Submit order with promo code
        submitOrder(null);
    }

    public void refreshDeliveryAddress() {
        // Shows the DELIVERY_ADDRESS written by selectDeliveryAddress and recalculates totals;
        // that key must be set before the call.
        addressLoader.setVisibility(View.GONE);
        selectAddressButton.setVisibility(View.VISIBLE);
        selectAddressButton.setText(R.string.change);
        addressText.setText(orderData.get("DELIVERY_ADDRESS").replace(getString(R.string.address_splitter), ", "));
        updateTotals();
    }

    public final void applyPromoDiscount(PromoDetailResponse response) {
        // Re-applies a promo against the current sub total, dropping it below its minimum, for
        // example 500 against 420; the minimum is parsed as an integer here.
        int minOrderAmount = Integer.parseInt(response.getData().getMin_order_amount());
        float subTotal = Float.parseFloat(subTotalText.getText().toString().replace(",", ""));
        if (minOrderAmount > subTotal) {
            promoCodeInput.setText("");
            discountText.setText("0.00");
            cashBackText.setText("0.00");
            discountLayout.setVisibility(View.GONE);
            cashBackLayout.setVisibility(View.GONE);
            updateTotals();
            appliedPromo = null;
            return;
        }
        TextView discountAmountText;
        if (response.getData().getPromo_type().equalsIgnoreCase("1")) {
            discountAmountText = cashBackText;
        } else {
            discountAmountText = discountText;
        }
        if (Float.parseFloat(response.getData().getDiscount_price()) > 0) {
            discountAmountText.setText(Utility.formatNumber(Float.parseFloat(response.getData().getDiscount_price())));
        } else {
            float discountAmount = Float.parseFloat(response.getData().getDiscount_percent()) * subTotal / 100;
            float maxDiscountAmount = Float.parseFloat(response.getData().getMax_discount_amount());
            if (discountAmount > maxDiscountAmount) {
                discountAmountText.setText(Utility.formatNumber(maxDiscountAmount));
            } else {
                discountAmountText.setText(Utility.formatNumber(discountAmount));
            }
        }
        updateTotals();
    }

    public final void authorizeSavedCard(String token) {
        // Authorizes with a stored or freshly created token; the answer returns as
        // REQUEST_AUTHORIZE_PAYMENT in the card chain.
        cardPaymentProgressHud.setLabel(getString(R.string.authorizing));
        cardPaymentProgressHud.show();
        AuthorizeRequest authorizeRequest = new AuthorizeRequest();
        authorizeRequest.set3DSecureId("EM" + orderData.get("ORDER_ID"));
        authorizeRequest.setApiOperation("AUTHORIZE");
        AuthorizeRequest.SourceOfFunds sourceOfFunds = new AuthorizeRequest.SourceOfFunds();
        sourceOfFunds.setToken(token);
        authorizeRequest.setSourceOfFunds(sourceOfFunds);
        AuthorizeRequest.Order order = new AuthorizeRequest.Order();
        order.setAmount(orderData.get("AMOUNT"));
        order.setCurrency("PKR");
        authorizeRequest.setOrder(order);
        // this.orderId equals the ORDER_ID both card paths store in orderData before reaching
        // here.
        String authorizeOrderId = this.orderId;

        ApiRequest api = ApiClient.getPaymentApi();
        api.authorize(Utility.getAuthentication(api.authorize("", authorizeOrderId, "1", authorizeRequest).request()), authorizeOrderId, "1", authorizeRequest)
                .enqueue(new AuthorizeTokenCallback(cardPaymentPresenter));
    }

    /**
     * Selects a saved delivery address that lies in the selected geofence and near the current location
     *
     * @param addressList ArrayList<AddressData>
     */
    public final void selectDeliveryAddress(ArrayList<AddressData> addressList) {
        ArrayList<AddressData> tempList = new ArrayList<>();
        //Check if address lies in geofence area
        for (AddressData address : addressList) {
            // Addresses are scanned in order; the first inside the selected location's geofence is
            // kept and the scan stops, so tempList holds at most one address. Addresses inside the
            // global geofence only write its delivery data.
            if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences().size() > 0
                    && PolyUtil.containsLocation(new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLng())),
                    Global.SELECTED_LOCATION.getGeofences().get(0).getGeoFence(), true)) {
                tempList.add(address);
                break;
            }
            if (Global.GLOBAL_GEOFENCE != null
                    && PolyUtil.containsLocation(new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLng())),
                    Global.GLOBAL_GEOFENCE.getGeoFence(), true)) {
                orderData.put("DELIVERY_TIME", Global.GLOBAL_GEOFENCE.getMax_delivery_time());
                orderData.put("DELIVERY_CHARGE", Global.GLOBAL_GEOFENCE.getDelivery_charges());
                orderData.put("MIN_ORDER", Global.GLOBAL_GEOFENCE.getMin_order());
            }
        }
        //Check shortest distance now
        AddressData smallestAddress = null;
        // The kept address is accepted only if Utility.distance to Global.LATITUDE and
        // Global.LONGITUDE is below 0.2.
        if (tempList.size() > 0) {
            Utility.sortByDistance(tempList);
            for (AddressData address : tempList) {
                double distance = Utility.distance(
                        Double.parseDouble(address.getLat()),
                        Double.parseDouble(address.getLng()),
                        Global.LATITUDE,
                        Global.LONGITUDE
                );
                if (distance < 0.2) {
                    smallestAddress = address;
                    break;
                }
            }
        }
        if (smallestAddress != null) {
            // The saved address text is used when present; otherwise area, city, state and country
            // are joined with the splitter.
            String addressLine = TextUtils.concat(smallestAddress.getHouse_num(), getString(R.string.address_splitter), smallestAddress.getStreet()).toString();
            String fullAddress;
            if (smallestAddress.getAddressText() != null) {
                fullAddress = TextUtils.concat(addressLine, getString(R.string.address_splitter), smallestAddress.getAddressText()).toString();
            } else {
                fullAddress = TextUtils.concat(addressLine, getString(R.string.address_splitter), smallestAddress.getArea(), getString(R.string.address_splitter), smallestAddress.getCity(), getString(R.string.address_splitter), smallestAddress.getState(), getString(R.string.address_splitter), smallestAddress.getCountry()).toString();
            }
            // Delivery data comes from the selected location's first geofence, else from the
            // global geofence.
            if (Global.SELECTED_LOCATION != null) {
                orderData.put("DELIVERY_TIME", Global.SELECTED_LOCATION.getGeofences().get(0).getMax_delivery_time());
                orderData.put("DELIVERY_CHARGE", Global.SELECTED_LOCATION.getGeofences().get(0).getDelivery_charges());
                orderData.put("MIN_ORDER", Global.SELECTED_LOCATION.getGeofences().get(0).getMin_order());
            } else if (Global.GLOBAL_GEOFENCE != null) {
                orderData.put("DELIVERY_TIME", Global.GLOBAL_GEOFENCE.getMax_delivery_time());
                orderData.put("DELIVERY_CHARGE", Global.GLOBAL_GEOFENCE.getDelivery_charges());
                orderData.put("MIN_ORDER", Global.GLOBAL_GEOFENCE.getMin_order());
            }
            orderData.put("DELIVERY_ADDRESS", fullAddress);
            orderData.put("DELIVERY_ADDRESS_ID", smallestAddress.getId());
            refreshDeliveryAddress();
        } else {
            // No match: the loader hides and the user picks an address by hand.
            addressLoader.setVisibility(View.GONE);
            selectAddressButton.setVisibility(View.VISIBLE);
        }
    }
}
