/*
 * Handles a location update, stops further updates, and hands the result to a
 * LocationChangeFragment. With a result it passes the first location to selectCityForLocation;
 * without one it calls resetLocationSelection.
 */
package com.alrino.blinklibrary.api;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class LocationUpdateCallback extends LocationCallback {

    public final LocationChangeFragment owner;
    public final FusedLocationProviderClient locationClient;

    public LocationUpdateCallback(LocationChangeFragment owner, FusedLocationProviderClient locationClient) {
        this.owner = owner;
        this.locationClient = locationClient;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        // Removes owner.locationCallback before acting on the result, so only the first callback
        // delivered after removal is processed.
        locationClient.removeLocationUpdates(owner.locationCallback);

        if (result != null) {
            // Only the first entry of the result's locations is used.
            LocationChangeFragment.selectCityForLocation(owner, result.getLocations().get(0));
        } else {
            owner.resetLocationSelection();
        }
    }
}
