/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): consent info
 * updates succeed, forms close at once without an error, and privacy options are not required unless a
 * test's own call to ConsentInformation.setStandInStatus says so. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
