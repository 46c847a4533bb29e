/*
 * Stand-in for Play services' com.google.android.gms.maps.GoogleMap (a host service this machine
 * lacks): the listener interface the app implements.
 */
package com.google.android.gms.maps;

public final class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
