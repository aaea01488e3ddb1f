/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load ends in
 * onError with NO_FILL, so the callers' fallbacks run. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    /**
     * Ignores both arguments and shows no AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
