/*
 * Shows a map centred on the LAT_LNG argument with one marker, and goes back on a tap of its back
 * button; the BRANCH_ID argument only chooses the heading.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrino.blinklibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map LocationChangeFragment opens: a marker at LAT_LNG, the chosen area, or the branch when
 * BRANCH_ID is given. It only shows the point, so nothing reports back to the listener.
 */
public class LocationFragment extends AddressMapFragment implements View.OnClickListener {
    public LocationFragmentListener listener;

    public interface LocationFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_map, container, false);
        ((TextView) view.findViewById(R.id.text_heading)).setText(getArguments().getString("BRANCH_ID") == null ? R.string.locate_on_map : R.string.see_on_map);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onMapReady() {
        // LAT_LNG must be in the arguments, and the map from AddressMapFragment is used only here,
        // after it is ready, at zoom 15.
        LatLng point = getArguments().getParcelable("LAT_LNG");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        map.addMarker(new MarkerOptions().position(point));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is given this listener, so any click here means going back.
        getActivity().onBackPressed();
    }
}
