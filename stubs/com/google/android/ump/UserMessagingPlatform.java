/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): consent info
 * updates succeed, forms close at once without an error, and privacy options are not required unless a
 * test's own call to ConsentInformation.setStandInStatus says so. A test reads how many privacy
 * options forms were shown. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation INFORMATION = new ConsentInformation();
    public static int privacyOptionsFormsShown;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        privacyOptionsFormsShown++;
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
    }
}
