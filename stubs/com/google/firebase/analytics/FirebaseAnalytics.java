/* Stand-in for Firebase Analytics (an analytics service, not rebuilt here): events are kept in memory
 * only, so a test can see what the app logged. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public static final List<String> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Only the name is kept; params are dropped.
        loggedEvents.add(name);
    }
}
