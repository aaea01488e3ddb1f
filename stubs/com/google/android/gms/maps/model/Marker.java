/* Stand-in for the Google Maps renderer of the Play services app (not rebuilt here): a plain view that
 * keeps the markers, polylines and camera it is given; a touch at (x, y) is reported as the LatLng under it
 * by a plain projection around the camera target. */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> infoWindowHost;
    private boolean infoWindowShown;

    /** The host is the map that draws this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowHost) {
        this.options = options;
        this.infoWindowHost = infoWindowHost;
    }

    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public String getSnippet() { return options.snippet; }
    public void setTitle(String title) { options.title = title; }
    public void showInfoWindow() { infoWindowHost.accept(this); }
    /**
     * Not a library method.
     */
    public void setInfoWindowShown(boolean shown) { infoWindowShown = shown; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
}
