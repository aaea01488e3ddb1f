/* Stand-in for the Google Maps renderer of the Play services app (not rebuilt here): a plain view that
 * keeps the markers, polylines and camera it is given; a touch at (x, y) is reported as the LatLng under it
 * by a plain projection around the camera target. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
