/*
 * Wraps the UMP consent information behind one shared instance. A caller runs requestConsent
 * first. It refreshes the consent status, shows the consent form only when the SDK says one is
 * needed, and then reports a single FormError through ConsentCallback, which is null when nothing
 * failed. canRequestAds and isPrivacyOptionsRequired read the state that this refresh leaves.
 * showPrivacyOptionsForm lets the user reopen their choices.
 */
package lanrirel.teccreations;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Keeps the first instance built, so the context passed on the first call decides which
     * consent information is used and later contexts are ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsent(final Activity activity, final ConsentCallback callback) {
        // Debug settings are built but not passed to the request
        new ConsentDebugSettings.Builder(activity)
                .build();

        // Consent parameters
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        // Request consent info
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // After a successful refresh, the form is loaded and shown only if the SDK
                        // requires it, and the dismissal listener ends the flow either way.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError loadError) {
                                        // loadError is null when no form was needed or the user
                                        // finished it, so callers treat null as success.
                                        callback.onResult(loadError);
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestError) {
                        // A failed refresh skips the form and hands its error to the same
                        // callback, so onResult runs once per request on either path.
                        callback.onResult(requestError);
                    }
                });
    }

    public boolean isPrivacyOptionsRequired() {
        // Compares against REQUIRED only, so NOT_REQUIRED and UNKNOWN both give false.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }

    /**
     * Receives the outcome of requestConsent; a non-null error means the refresh or the form
     * failed.
     */
    public interface ConsentCallback {
        void onResult(FormError error);
    }
}
