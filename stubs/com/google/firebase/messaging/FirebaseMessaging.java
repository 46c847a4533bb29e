/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (a host service this machine
 * lacks): getToken() answers the push token of this install, made once and kept in
 * SharedPreferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        try {
            // Like the real SDK, it works without being handed a Context: it takes the application's.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // A random local token kept until app data is cleared; the real SDK gets its token
                // from FCM, which may replace it.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }
}
