/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): consent info
 * updates succeed, forms close at once without an error, and privacy options are not required unless a
 * test's own call to ConsentInformation.setStandInStatus says so. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Keeps no debug geography or test devices, unlike the library's.
         */
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
