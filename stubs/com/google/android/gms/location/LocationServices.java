// Stand-in for Play services' com.google.android.gms.location.LocationServices (a host service this machine lacks).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    /**
     * No Context overloads, unlike Play services.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
