// Stand-in: the Google Mobile Ads InterstitialAdLoadCallback (InterstitialAd = internal.ads.ra).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.ra;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(ra ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
