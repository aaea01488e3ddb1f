/*
 * Holds the consent SDK's FormError; only this package can create one, through the package-private
 * constructor.
 */
package consent;

import com.google.android.ump.FormError;

/**
 * Why the privacy options form could not be shown.
 */
public final class PrivacyFormError {
    private final FormError formError;

    PrivacyFormError(FormError formError) {
        this.formError = formError;
    }
}
