package com.google.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.pridatix.camera.AdLoader;
import com.pridatix.camera.BaseActivity;
import com.pridatix.camera.CameraTask;
import com.pridatix.camera.StartActivity;

/**
 * The app's interstitial callbacks, kept under the name the minifier gave them. Kind 1 (every
 * screen) drops the closed ad and preloads the next one; kind 2 (the splash) moves on to
 * MainActivity once the ad is closed or could not be shown.
 */
public final class d extends FullScreenContentCallback {
    public final BaseActivity activity;
    public final int kind;

    public d(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (kind == 2) {
            ((StartActivity) activity).startMainActivity();
            return;
        }
        AdLoader ads = activity.interstitialAds;
        if (ads != null)
            ads.interstitialAd = null;
        activity.handler.post(new CameraTask(activity, 0));
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        if (kind == 2)
            ((StartActivity) activity).startMainActivity();
    }
}
