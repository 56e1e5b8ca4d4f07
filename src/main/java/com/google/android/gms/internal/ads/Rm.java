package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pridatix.camera.AdLoader;
import com.pridatix.camera.StartActivity;

/**
 * The app's interstitial load callback, kept under the name the minifier gave it. It stores the
 * loaded ad with its load time, or marks the loader for a retry after a failure, and tells the
 * splash screen (when it asked) whether an ad is ready.
 */
public final class Rm extends InterstitialAdLoadCallback {
    public final AdLoader ads;
    public final StartActivity startActivity;

    public Rm(AdLoader ads, StartActivity startActivity) {
        this.ads = ads;
        this.startActivity = startActivity;
    }

    @Override
    public void onAdLoaded(ra ad) {
        ads.interstitialAd = ad;
        ads.lastShownTime = System.currentTimeMillis();
        if (startActivity != null)
            startActivity.onAdResult(true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        ads.interstitialAd = null;
        ads.loading = true;
        if (startActivity != null)
            startActivity.onAdResult(false);
    }
}
