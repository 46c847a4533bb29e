/*
 * Guest address form over a map, built on AddressMapFragment. onCreateView wires the text fields
 * and buttons, and the base class fetches the map and then calls onMapReady here to centre it. On
 * submit the house is checked, the map's centre gives the coordinates, and the fields become one
 * AddressData. That address is handed to the listener as a one-item list before the screen pops.
 */
package com.alrino.blinklibrary.api;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.utilities.Global;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A guest's delivery address: the map opens at the selected location and its camera target is the
 * address point; house (required), street and address text complete it. The address goes to the
 * listener with id "0", the guest id.
 */
public class AddressListFragment2 extends AddressMapFragment implements View.OnClickListener {
    /**
     * Set by the opener before submit; onClick calls it without a null check.
     */
    public AddressListListener listener;
    public EditText houseText, streetText, addressText;

    public interface AddressListListener {
        void onAddressesReceived(ArrayList<AddressData> list);
    }

    /**
     * Animates the given fragment's map to the last known device location at zoom 16. It reads
     * fragment.map in the success handler, so the map must be ready by then. A null location, when
     * the provider has none, leaves the camera where it is.
     */
    public static void moveToCurrentLocation(AddressMapFragment fragment) {
        LocationServices.getFusedLocationProviderClient(fragment.getActivity()).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_map, container, false);
        houseText = view.findViewById(R.id.text_house);
        streetText = view.findViewById(R.id.text_street);
        addressText = view.findViewById(R.id.text_address);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onMapReady() {
        // moveCamera jumps without animation, unlike the animated move to the device location, so
        // the form opens already in place at zoom 16.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Global.LATITUDE, Global.LONGITUDE), 16));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
            return;
        }
        // An empty house marks the field with an error and keeps the screen open; nothing is
        // passed on.
        if (TextUtils.isEmpty(houseText.getText().toString().trim())) {
            houseText.setError(getString(R.string.field_cannot_be_left_empty));
            return;
        }
        // Read at tap time, so wherever the user panned to is saved; map is set only once the map
        // is ready.
        LatLng point = map.getCameraPosition().target;
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("id", "0");
        fields.put("house_num", houseText.getText().toString().trim());
        fields.put("street", streetText.getText().toString().trim());
        fields.put("addressText", addressText.getText().toString().trim());
        fields.put("lat", String.valueOf(point.latitude));
        fields.put("lng", String.valueOf(point.longitude));
        ArrayList<AddressData> list = new ArrayList<>();
        // Gson writes the map as JSON and reads it back, filling AddressData by its serialized
        // field names. A key that matches no field is dropped, and that field stays unset.
        list.add(new Gson().fromJson(new Gson().toJson(fields), AddressData.class));
        listener.onAddressesReceived(list);
        // Pops only after the listener has the address, back to the screen that opened the form.
        getFragmentManager().popBackStack();
    }
}
