// Stand-in: the Google Mobile Ads AdListener (only the failure callback is ever called).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}
}
