/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDCard (not served here): the card networks and
 * authentication methods a merchant accepts, and a typed card turned into a prime. Billing: no
 * prime is issued (the card is declined) unless a test sets paid.
 */
package tech.cherri.tpdirect.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import tech.cherri.tpdirect.callback.TPDTokenFailureCallback;
import tech.cherri.tpdirect.callback.TPDTokenSuccessCallback;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

public class TPDCard {
    public enum CardType { Visa, MasterCard, JCB, AmericanExpress }

    public enum AuthMethod { Cryptogram3DS }

    // Set by a test: createToken issues a prime.
    public static boolean paid;

    private TPDTokenSuccessCallback success;
    private TPDTokenFailureCallback failure;

    /**
     * Card number, expiry and CCV are ignored here, so only paid decides the outcome, whereas
     * TapPay sends the typed card to its server to get a prime.
     */
    public TPDCard(Context context, StringBuilder cardNumber, StringBuilder dueMonth, StringBuilder dueYear, StringBuilder ccv) {
    }

    public TPDCard onSuccessCallback(TPDTokenSuccessCallback callback) {
        success = callback;
        return this;
    }

    public TPDCard onFailureCallback(TPDTokenFailureCallback callback) {
        failure = callback;
        return this;
    }

    public void createToken(String geoLocation) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid)
                success.onSuccess("prime_" + UUID.randomUUID(), new TPDCardInfoDto(), "", new TPDMerchantReferenceInfoDto());
            else
                failure.onFailure(-1, "Card declined");
        });
    }
}
