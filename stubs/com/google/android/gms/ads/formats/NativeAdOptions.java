/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): every request answers "no fill". */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final class Builder {
        /**
         * The placement is ignored.
         */
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
