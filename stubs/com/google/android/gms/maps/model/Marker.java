// Stand-in for Play services' com.google.android.gms.maps.model.Marker (a host service this machine lacks): a marker the map holds, drawing nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
