/* Stand-in for fused location of the Play services app (part of the device, not rebuilt here): it hands
 * on to Android's LocationManager (GPS provider). */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    /**
     * The defaults are 10 s and 5 s, whereas Play services' create() starts at one hour and ten
     * minutes.
     */
    long interval = 10000, fastestInterval = 5000;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
