// Stand-in for Play services' com.google.android.gms.location.LocationResult (a host service this machine lacks).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Unlike the Play services class, there is no getLastLocation.
 */
public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
