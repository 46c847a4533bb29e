/*
 * Copies the chosen spinner row into the fragment's selectedArea, treating the spinner position as
 * an index into fragment.areaList.
 */
package com.alrino.blinklibrary.api;

import android.view.View;
import android.widget.AdapterView;

public class AreaSelectionListener implements AdapterView.OnItemSelectedListener {
    public final LocationChangeFragment fragment;

    public AreaSelectionListener(LocationChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes areaList directly, so the spinner must be filled from that same
        // list in the same order. A cleared selection leaves the previous area in place.
        fragment.selectedArea = fragment.areaList.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
