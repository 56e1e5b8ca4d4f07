/*
 * Receives the outcome of an interstitial load and records it in the shared AdLoader. A success
 * stores the ad and stamps the time; a failure clears the ad and sets loadFailed. Either way the
 * splash StartActivity is told the result when one was given.
 */
package com.pridatix.camera;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.internal.ads.ra;

/**
 * The app's interstitial load callback. It stores the loaded ad with its load time, or marks the
 * loader for a retry after a failure, and tells the splash screen (when it asked) whether an ad is
 * ready.
 */
public final class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public final AdLoader ads;
    public final StartActivity startActivity;

    public InterstitialLoadListener(AdLoader ads, StartActivity startActivity) {
        this.ads = ads;
        this.startActivity = startActivity;
    }

    @Override
    public void onAdLoaded(ra ad) {
        ads.interstitialAd = ad;
        // Wall-clock milliseconds at the moment of the load.
        ads.interstitialLoadTime = System.currentTimeMillis();
        // startActivity is null for loads not started by the splash screen, which then get no
        // callback.
        if (startActivity != null)
            startActivity.onAdResult(true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        ads.interstitialAd = null;
        // The flag stays set until other code clears it. Nothing here resets it on a later
        // success.
        ads.loadFailed = true;
        if (startActivity != null)
            startActivity.onAdResult(false);
    }
}
