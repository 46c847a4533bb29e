/*
 * Stand-in for CCAvenue's mumbai.dev.sdkdubai.PaymentOptions (not served here), the screen that
 * takes a CCAvenue payment for the "merchant" extra. Billing: it sets the state "Declined"
 * (or "Success" when a test set paid), tells CustomModel's listener and closes.
 */
package mumbai.dev.sdkdubai;

import android.app.Activity;
import android.os.Bundle;

public class PaymentOptions extends Activity {
    public static final String SUCCESS = "Success", DECLINED = "Declined";
    // Set by a test to have payments succeed.
    public static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomModel.getInstance().changeState(paid ? SUCCESS : DECLINED);
        finish();
    }
}
