// Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback (a host service this machine lacks).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
