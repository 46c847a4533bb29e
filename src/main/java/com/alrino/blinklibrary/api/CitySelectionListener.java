/*
 * Keeps LocationChangeFragment's selected city, selected area and area list in step with the city
 * spinner by writing straight to the fragment's fields.
 */
package com.alrino.blinklibrary.api;

import android.view.View;
import android.widget.AdapterView;

/**
 * A newly chosen city lists its areas (or branches) and clears the chosen area. Choosing the city
 * already set keeps its area, as a spinner does not report an unchanged selection.
 */
public class CitySelectionListener implements AdapterView.OnItemSelectedListener {
    public final LocationChangeFragment fragment;

    public CitySelectionListener(LocationChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cityList, so the spinner must be filled from that same list in the same
        // order.
        String city = fragment.cityList.get(position);
        if (city.equals(fragment.selectedCity)) {
            return;
        }
        fragment.selectedCity = city;
        // The area stays null until the user picks one from the refilled area spinner.
        fragment.selectedArea = null;
        // The list is cleared and refilled in place, so whatever holds this same list object sees
        // the new areas.
        fragment.areaList.clear();
        fragment.areaList.addAll(fragment.getAreaNames(city));
        fragment.areaSpinner.setItem(fragment.areaList);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
