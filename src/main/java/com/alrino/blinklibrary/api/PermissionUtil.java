/*
 * Checks one permission for an Activity, returning ContextCompat's
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static int checkSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}
