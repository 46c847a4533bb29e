/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDSetup (not served here): the SDK setup the
 * app runs before using TapPay. The stand-in reaches no TapPay server, so there is nothing to set.
 */
package tech.cherri.tpdirect.api;

import android.content.Context;

public class TPDSetup {
    /**
     * Does nothing here, whereas TapPay's setup registers the app before any prime can be issued.
     */
    public static void initInstance(Context context) {
    }
}
