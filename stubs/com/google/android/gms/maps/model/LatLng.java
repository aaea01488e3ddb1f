/* Stand-in for the Google Maps renderer of the Play services app (not rebuilt here): a plain view that
 * keeps the markers, polylines and camera it is given; a touch at (x, y) is reported as the LatLng under it
 * by a plain projection around the camera target. */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Not clamped or wrapped into range, unlike the library.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
