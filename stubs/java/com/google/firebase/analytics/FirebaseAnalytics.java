// Stand-in: Firebase Analytics. Nothing is sent anywhere: each event, while collection is enabled,
// is written with its bundle to Logcat (tag "Analytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean enabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Held only in memory, unlike Firebase, where this setting persists across app sessions.
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled)
            Log.i("Analytics", name + " " + params);
    }
}
