/*
 * Static passthrough to Play services' advertising id lookup; callers get its Info as is and
 * handle the IOException it declares.
 */
package adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/**
 * Reads the device's advertising id through Play services.
 */
public final class AdIdClient {

    private AdIdClient() {
    }

    public static AdvertisingIdClient.Info getInfo(Context context) throws IOException {
        return AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
