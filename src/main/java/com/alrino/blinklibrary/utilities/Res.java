/*
 * Resources subclass whose two-argument getColor returns Color.RED for any entry named
 * colorButtonPrimary and defers every other id to the standard lookup.
 */
package com.alrino.blinklibrary.utilities;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

public class Res extends Resources {

    public Res(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public int getColor(int id, @Nullable Theme theme) throws NotFoundException {
        // Throws NotFoundException for an unknown id before the fallback is reached.
        String colorName = getResourceEntryName(id);
        if (colorName.equals("colorButtonPrimary")) {
            return Color.RED;
        } else {
            return super.getColor(id, theme);
        }
    }
}
