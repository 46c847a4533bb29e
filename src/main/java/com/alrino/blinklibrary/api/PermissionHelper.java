/*
 * Checks one permission for any Context, returning PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED from ContextCompat.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
