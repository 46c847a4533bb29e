// Stand-in for Play services' com.google.android.gms.location.LocationCallback (a host service this machine lacks).
package com.google.android.gms.location;

/**
 * Lacks onLocationAvailability, which the Play services class also has.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
