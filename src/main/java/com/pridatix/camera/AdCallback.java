/*
 * Listener given to the native ad loader. When an ad arrives it stores the ad and its load time on
 * the shared AdLoader, then tells the splash screen that the native ad step is done.
 */
package com.pridatix.camera;

import com.google.android.gms.internal.ads.Qb;

/**
 * Receives a loaded native ad (kind 0): AdLoader keeps it with its load time for MainActivity's ad
 * box, and a splash screen that waits on the native ad alone moves on.
 */
public final class AdCallback implements Qb.OnNativeAdLoadedListener {
    public final AdLoader ads;
    public final int kind;
    public final StartActivity startActivity;

    public AdCallback(AdLoader ads, int kind, StartActivity startActivity) {
        this.ads = ads;
        this.kind = kind;
        this.startActivity = startActivity;
    }

    @Override
    public void onNativeAdLoaded(Qb ad) {
        ads.nativeAd = ad;
        ads.nativeAdLoadTime = System.currentTimeMillis();
        StartActivity.nativeAdDone(startActivity);
    }
}
