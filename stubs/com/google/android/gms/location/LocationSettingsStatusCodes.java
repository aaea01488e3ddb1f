/* Stand-in for fused location of the Play services app (part of the device, not rebuilt here): it hands
 * on to Android's LocationManager (GPS provider). */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
