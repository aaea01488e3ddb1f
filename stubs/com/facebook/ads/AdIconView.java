/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): every load ends in
 * onError with NO_FILL, so the callers' fallbacks run. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
