/*
 * Full-screen interstitial callbacks whose behaviour depends on kind. For kind 2 the activity must
 * be a StartActivity, and both dismissal and a failed show send it on to MainActivity. For any
 * other kind, dismissal drops the shown ad and posts CameraTask kind 0 on the activity's handler.
 */
package com.pridatix.camera;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * The app's interstitial callbacks. Kind 1 (every screen) drops the closed ad and preloads the
 * next one; kind 2 (the splash) moves on to MainActivity once the ad is closed or could not be
 * shown.
 */
public final class InterstitialCallback extends FullScreenContentCallback {
    public final BaseActivity activity;
    public final int kind;

    public InterstitialCallback(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (kind == 2) {
            ((StartActivity) activity).startMainActivity();
            return;
        }
        // interstitialAds may be null, so the null check guards the clear. Clearing it stops the
        // same ad object from being shown twice.
        AdLoader ads = activity.interstitialAds;
        if (ads != null)
            ads.interstitialAd = null;
        activity.handler.post(new CameraTask(activity, 0));
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        // For other kinds a failed show changes nothing, and the ad stays in place.
        if (kind == 2)
            ((StartActivity) activity).startMainActivity();
    }
}
