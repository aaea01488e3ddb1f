/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load ends in
 * onError with NO_FILL, so the callers' fallbacks run. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
