/*
 * Stand-in for QPay's com.qpay.qpayandroidsdk.base.QpaySdk (not served here). Billing: doPayment
 * answers declined unless a test sets paid. The answer reaches the activity's onActivityResult
 * (request 101) with extra "data": JSON of the payment's details (not the secret key) and
 * "status" ("success" or "declined").
 */
package com.qpay.qpayandroidsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class QpaySdk {
    public static final int REQUEST_CODE = 101;
    // Set by a test to have payments succeed.
    public static boolean paid;

    private final Activity activity;
    private final LinkedHashMap<String, Object> details = new LinkedHashMap<>();

    public QpaySdk(Activity activity) {
        this.activity = activity;
    }

    public void setCurrency(String value) { details.put("currency", value); }

    public void setCountry(String value) { details.put("country", value); }

    public void setCity(String value) { details.put("city", value); }

    public void setState(String value) { details.put("state", value); }

    public void setAddress(String value) { details.put("address", value); }

    public void setEmail(String value) { details.put("email", value); }

    public void setName(String value) { details.put("name", value); }

    public void setPhone(String value) { details.put("phone", value); }

    public void setReferenceId(String value) { details.put("referenceId", value); }

    public void setDescription(String value) { details.put("description", value); }

    public void setGatewayId(String value) { details.put("gatewayId", value); }

    public void setSecretKey(String value) { details.put("secretKey", value); }

    public void setMode(String value) { details.put("mode", value); }

    public void setAmount(BigDecimal value) { details.put("amount", value); }

    public void doPayment() {
        details.put("status", paid ? "success" : "declined");
        JSONObject answer = new JSONObject(details);
        answer.remove("secretKey");
        Intent data = new Intent().putExtra("data", answer.toString());
        int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, REQUEST_CODE, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
