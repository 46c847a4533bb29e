/*
 * Stand-in for Play services' com.google.android.gms.maps.GoogleMap (a host service this machine
 * lacks): it draws nothing; it holds its camera position, makes markers and fires the listeners the
 * app sets. Camera moves take effect at once, animated or not.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    /**
     * Stores the flag without a permission check, unlike Play services, where enabling my-location
     * without a location permission throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * Stands in for the user's tap on the my-location button, which the map shows only while
     * my-location is enabled. Returns whether the listener consumed the tap; the map's own
     * re-centring on the device that would follow is not drawn here.
     */
    public boolean clickMyLocationButton() {
        return myLocationEnabled && myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }
}
