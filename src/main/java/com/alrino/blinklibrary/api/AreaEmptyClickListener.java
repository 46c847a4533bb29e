/*
 * Shows a short toast when the empty area spinner is tapped. It reads the fragment's current
 * orderMode at tap time to choose between the country and city prompts.
 */
package com.alrino.blinklibrary.api;

import android.widget.Toast;

import com.alrino.blinklibrary.R;
import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

/**
 * The area list stays empty until a city (a country in Global mode) is chosen, so a tap on it asks
 * for that first.
 */
public class AreaEmptyClickListener implements SmartMaterialSpinner.OnEmptySpinnerClickListener {
    public final LocationChangeFragment fragment;

    public AreaEmptyClickListener(LocationChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEmptySpinnerClicked() {
        // The mode test ignores case, so "global" or "GLOBAL" also picks the country prompt. Every
        // other mode value falls to the city prompt.
        Toast.makeText(fragment.getContext(), fragment.orderMode.equalsIgnoreCase("Global") ? R.string.select_your_country : R.string.select_your_city, Toast.LENGTH_SHORT).show();
    }
}
