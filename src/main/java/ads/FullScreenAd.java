/*
 * Contract for a loaded full-screen ad, displayed over the given activity.
 */
package ads;

import android.app.Activity;

/**
 * A full-screen ad that has been loaded and is waiting to be shown.
 */
public interface FullScreenAd {
    void show(Activity activity);
}
