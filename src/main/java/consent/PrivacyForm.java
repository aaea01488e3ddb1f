/*
 * Adapts the consent SDK's form-dismissed callback into the app's own listener type: implementers
 * write onDismissed, and the default bridge wraps any non-null FormError in a PrivacyFormError.
 */
package consent;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * The privacy options form as the app's screens see it.
 */
public final class PrivacyForm {

    private PrivacyForm() {
    }

    /** Told when the form closes; the error is null when it closed without a problem. */
    public interface DismissListener extends ConsentForm.OnConsentFormDismissedListener {
        void onDismissed(PrivacyFormError formError);

        @Override
        default void onConsentFormDismissed(FormError formError) {
            onDismissed(formError == null ? null : new PrivacyFormError(formError));
        }
    }
}
