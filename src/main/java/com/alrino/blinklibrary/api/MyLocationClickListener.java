/*
 * Handles the map's my-location button: it calls AddressListFragment2.moveToCurrentLocation on the
 * callback's fragment, but only when NetworkUtil reports a connection.
 */
package com.alrino.blinklibrary.api;

import com.google.android.gms.maps.GoogleMap;

public class MyLocationClickListener implements GoogleMap.OnMyLocationButtonClickListener {

    public final AddressMapFragment.MapCallback target;

    public MyLocationClickListener(AddressMapFragment fragment, AddressMapFragment.MapCallback target) {
        this.target = target;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        if (NetworkUtil.isConnected(target.fragment.getContext())) {
            AddressListFragment2.moveToCurrentLocation(target.fragment);
        }
        // Returning false leaves the map's own my-location camera move in place.
        return false;
    }
}
