// Stand-in: the UMP consent SDK's UserMessagingPlatform entry points. No consent form ever shows:
// the dismissed listener is called at once (on the main thread) with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import consent.ConsentState;
import forms.FormDismissedListener;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentState getConsentInformation(Context context) {
        return (ConsentState) E2.c_2.b(context).z.a();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, FormDismissedListener listener) {
        E2.D_2.a.post(() -> listener.onDismissed(null));
    }
}
