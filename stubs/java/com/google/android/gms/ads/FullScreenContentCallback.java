// Stand-in: the Google Mobile Ads FullScreenContentCallback. No stand-in ad ever shows, so
// nothing calls it here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}
}
