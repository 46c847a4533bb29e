/*
 * Success counterpart of SettingsFailureListener: when the settings check passes, it asks the held
 * LocationChangeFragment to fetch its last known location.
 */
package com.alrino.blinklibrary.api;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

// Location is on, so the position can be read.
public class SettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final LocationChangeFragment fragment;

    public SettingsSuccessListener(LocationChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        fragment.fetchLastLocation();
    }
}
