/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load ends in
 * onError with NO_FILL, so the callers' fallbacks run. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // No request is made, registerViewForInteraction tracks nothing, and the asset getters
        // return null.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    @Override
    public void destroy() {
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View view, AdIconView icon, List<View> clickableViews) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }
}
