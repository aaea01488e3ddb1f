/* Stand-in for fused location of the Play services app (part of the device, not rebuilt here): it hands
 * on to Android's LocationManager (GPS provider). */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        // An empty list throws IndexOutOfBoundsException here, whereas Play services returns null.
        return locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
