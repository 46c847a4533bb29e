package com.alrino.blinklibrary.utilities;

import android.app.Activity;
import android.text.TextUtils;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.category.Restaurant;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDConsumer;
import tech.cherri.tpdirect.api.TPDGooglePay;
import tech.cherri.tpdirect.api.TPDMerchant;
import tech.cherri.tpdirect.callback.TPDGooglePayListener;

public class GooglePayUtil {
    /**
     * These request codes must stay distinct from any others the same Activity handles in
     * onActivityResult.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1020;
    public static final int REQUEST_READ_PHONE_STATE = 1010;

    /**
     * Shared by both entry points. checkAvailability always replaces it, while getGooglePay builds
     * one only when none exists for the calling Activity, so a recreated Activity gets its own.
     */
    private static TPDGooglePay tpdGooglePay;
    private static WeakReference<Activity> tpdGooglePayActivity = new WeakReference<>(null);

    // Initialize the GooglePay instance and check whether Google Pay is available.
    public static void checkAvailability(final Activity activity) {
        /*
        Only continue when the restaurant's payment gateways
        include gpay.
         */

        if (TextUtils.isEmpty(Global.RESTAURANT.getPayment_gateway()) || !(Arrays.asList(Global.RESTAURANT.getPayment_gateway().split(",")).contains("gpay")))
            return;

        // Kept ahead of creating TPDGooglePay, as in getGooglePay.
        Utility.setupTPD();

        TPDMerchant merchant = getMerchant(activity);
        TPDConsumer consumer = getConsumer();

        tpdGooglePay = new TPDGooglePay(activity, merchant, consumer);
        tpdGooglePayActivity = new WeakReference<>(activity);
        tpdGooglePay.isGooglePayAvailable(new TPDGooglePayListener() {
            @Override
            public void onReadyToPayChecked(boolean isReadyToPay, String bankCode) {
                // This runs asynchronously, so GPAY_AVAILABLE keeps its previous value until it
                // fires. When not ready, "gpay" is removed from the gateway list so later
                // checkAvailability calls return early. For example, "card,gpay" becomes "card,",
                // and split drops the trailing empty entry.
                Global.GPAY_AVAILABLE = isReadyToPay;
                if (!Global.GPAY_AVAILABLE)
                    if (Global.RESTAURANT != null && !TextUtils.isEmpty(Global.RESTAURANT.getPayment_gateway()))
                        Global.RESTAURANT.setPayment_gateway(Global.RESTAURANT.getPayment_gateway().replace("gpay", ""));
            }
        });
    }

    private static TPDConsumer getConsumer() {
        TPDConsumer consumer = new TPDConsumer();
        consumer.setPhoneNumberRequired(false);
        consumer.setShippingAddressRequired(false);
        consumer.setEmailRequired(false);
        return consumer;
    }

    /*
    Return the existing GooglePay instance if one was already created for this Activity.
    Otherwise create a new one and return it.
     */
    public static TPDGooglePay getGooglePay(Activity activity) {
        if (tpdGooglePay == null || tpdGooglePayActivity.get() != activity) {
            Utility.setupTPD();

            TPDMerchant merchant = getMerchant(activity);
            TPDConsumer consumer = getConsumer();

            tpdGooglePay = new TPDGooglePay(activity, merchant, consumer);
            tpdGooglePayActivity = new WeakReference<>(activity);
        }

        return tpdGooglePay;
    }

    private static TPDMerchant getMerchant(final Activity activity) {
        TPDCard.CardType[] cardTypes = new TPDCard.CardType[]{TPDCard.CardType.Visa, TPDCard.CardType.MasterCard, TPDCard.CardType.JCB, TPDCard.CardType.AmericanExpress};
        TPDCard.AuthMethod[] authMethods = new TPDCard.AuthMethod[]{TPDCard.AuthMethod.Cryptogram3DS};

        TPDMerchant merchant = new TPDMerchant();
        merchant.setSupportedNetworks(cardTypes);
        merchant.setMerchantName(activity.getString(R.string.tp_gpay_merchant_name));
        merchant.setSupportedAuthMethods(authMethods);
        return merchant;
    }
}
