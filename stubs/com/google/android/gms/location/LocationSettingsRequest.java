/* Stand-in for fused location of the Play services app (part of the device, not rebuilt here): it hands
 * on to Android's LocationManager (GPS provider). */
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            // The request is dropped, because checkLocationSettings only looks at GPS.
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
