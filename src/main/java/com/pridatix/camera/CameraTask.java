/*
 * Runnable that asks the activity's interstitial AdLoader, when one is set, to load an ad.
 */
package com.pridatix.camera;

public final class CameraTask implements Runnable {
    public final int mode;
    public final BaseActivity activity;

    public CameraTask(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both branches do the same thing: they load with a null second argument, and do nothing
        // when interstitialAds is null.
        switch (this.mode) {
            case 0:
                AdLoader adLoader = activity.interstitialAds;
                if (adLoader != null) {
                    adLoader.loadInterstitial(activity, null);
                }
                return;
            default:
                AdLoader ads = this.activity.interstitialAds;
                if (ads != null) {
                    ads.loadInterstitial(this.activity, null);
                    return;
                }
                return;
        }
    }
}
