// Stand-in: the Google Mobile Ads InterstitialAd (b = setFullScreenContentCallback, c = show).
// Every stand-in load fails, so no InterstitialAd is ever made and none can show.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class ra {
    public abstract void b(FullScreenContentCallback callback);

    public abstract void c(Activity activity);
}
