// Stand-in for Play services' com.google.android.gms.maps.CameraUpdate (a host service this machine lacks): the camera position it moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
