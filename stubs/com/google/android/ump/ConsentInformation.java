/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): consent info
 * updates succeed, forms close at once without an error, and privacy options are not required unless a
 * test's own call to ConsentInformation.setStandInStatus says so. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    private static PrivacyOptionsRequirementStatus standInStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    /** Only a test calls this. */
    public static void setStandInStatus(PrivacyOptionsRequirementStatus status) {
        standInStatus = status;
    }

    public boolean canRequestAds() {
        // Always true here; the library answers from the user's consent state.
        return true;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return standInStatus;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        activity.runOnUiThread(success::onConsentInfoUpdateSuccess);
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
