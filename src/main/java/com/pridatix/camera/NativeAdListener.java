/*
 * Native ad load listener. Its only override reports a failed load to the splash screen through a
 * static StartActivity helper.
 */
package com.pridatix.camera;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The app's native ad listener. When the native load fails and the splash screen waits on it
 * alone (no interstitial requested), the splash moves on.
 */
public final class NativeAdListener extends AdListener {
    public final AdLoader ads;
    public final StartActivity startActivity;

    public NativeAdListener(AdLoader ads, StartActivity startActivity) {
        this.ads = ads;
        this.startActivity = startActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The static helper takes startActivity as it is, null included, and decides itself what
        // to do.
        StartActivity.nativeAdDone(startActivity);
    }
}
