package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.pridatix.camera.AdLoader;
import com.pridatix.camera.StartActivity;

/**
 * The app's native ad listener, kept under the name the minifier gave it. When the native load
 * fails and the splash screen waits on it alone (no interstitial requested), the splash moves on.
 */
public final class Sm extends AdListener {
    public final AdLoader ads;
    public final StartActivity startActivity;

    public Sm(AdLoader ads, StartActivity startActivity) {
        this.ads = ads;
        this.startActivity = startActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        StartActivity.nativeAdDone(startActivity);
    }
}
