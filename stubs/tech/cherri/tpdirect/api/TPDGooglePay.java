/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDGooglePay (not served here; Google Pay is a
 * host service this machine lacks). Billing: Google Pay is not ready, the payment sheet comes back
 * cancelled and no prime is issued, unless a test sets paid. The sheet's result reaches the
 * activity's onActivityResult with the request code given, as the real sheet's does.
 */
package tech.cherri.tpdirect.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;

import java.lang.reflect.Method;
import java.util.UUID;

import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayListener;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

public class TPDGooglePay {
    // Set by a test: Google Pay is ready, the sheet returns payment data and getPrime succeeds.
    public static boolean paid;

    private final Activity activity;

    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        this.activity = activity;
    }

    public void isGooglePayAvailable(TPDGooglePayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onReadyToPayChecked(paid, paid ? "" : "Google Pay is not available"));
    }

    /**
     * No Google Pay sheet opens here: the result is sent straight to the activity's
     * onActivityResult by reflection, and the payment data holds only the amount and currency, not
     * a token from Google.
     */
    public void requestPayment(TransactionInfo info, int requestCode) {
        // a cancelled sheet, like one closed with back, returns no intent
        Intent data = paid ? new Intent() : null;
        if (paid)
            data.putExtra(PaymentData.EXTRA, "{\"totalPrice\":\"" + info.totalPrice + "\",\"currencyCode\":\"" + info.currencyCode + "\"}");
        int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void getPrime(PaymentData data, TPDGooglePayGetPrimeSuccessCallback success, TPDGetPrimeFailureCallback failure) {
        if (paid && data != null)
            success.onSuccess("prime_" + UUID.randomUUID(), new TPDCardInfoDto(), new TPDMerchantReferenceInfoDto());
        else
            failure.onFailure(-1, "Payment declined");
    }
}
