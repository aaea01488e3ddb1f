/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load ends in
 * onError with NO_FILL, so the callers' fallbacks run. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
