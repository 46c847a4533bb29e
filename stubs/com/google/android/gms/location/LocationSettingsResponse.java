// Stand-in for Play services' com.google.android.gms.location.LocationSettingsResponse (a host service this machine lacks): the answer when location is on.
package com.google.android.gms.location;

/**
 * Empty; Play services adds getLocationSettingsStates.
 */
public class LocationSettingsResponse {
}
