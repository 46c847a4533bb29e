/*
 * Base for map screens. After the view is created it asks the child map fragment for its map, and
 * MapCallback stores that map. MapCallback then enables the my-location layer when a location
 * permission is granted, installs the my-location click handler and finally calls the subclass's
 * onMapReady.
 */
package com.alrino.blinklibrary.api;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of the map screens: the subclass layout holds the map fragment map_view, whose map lands in
 * map; the subclass places the camera in onMapReady().
 */
public class AddressMapFragment extends Fragment {
    public GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(new MapCallback(this));
    }

    /**
     * Empty hook; subclasses override it to place the camera once map is set.
     */
    public void onMapReady() {
    }

    /**
     * Static, so it holds only the fragment it was given.
     */
    public static class MapCallback implements OnMapReadyCallback {
        public final AddressMapFragment fragment;

        public MapCallback(AddressMapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored first so that the subclass hook and the click handler can use map.
            fragment.map = googleMap;
            // The my-location button needs a location permission.
            if (PermissionHelper.check(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.check(fragment.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The platform throws SecurityException if this is enabled without a location
                // permission, hence the check above.
                googleMap.setMyLocationEnabled(true);
            }
            // Installed whether or not a permission was granted.
            googleMap.setOnMyLocationButtonClickListener(new MyLocationClickListener(fragment, this));
            fragment.onMapReady();
        }
    }
}
