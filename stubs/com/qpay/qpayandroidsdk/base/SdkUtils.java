// Stand-in for QPay's com.qpay.qpayandroidsdk.base.SdkUtils (not served here): shows a text in an alert dialog.
package com.qpay.qpayandroidsdk.base;

import android.app.AlertDialog;
import android.content.Context;

public class SdkUtils {
    public static void showAlertPopUp(Context context, String text) {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
