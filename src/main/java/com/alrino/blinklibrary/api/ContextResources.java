/*
 * Static wrapper over ContextCompat.getColor, which resolves a color resource through the given
 * context.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ContextResources {

    public static class Colors {
        public static int getColor(Context context, int id) {
            return ContextCompat.getColor(context, id);
        }
    }
}
