package com.pridatix.camera;

public final class CameraTask implements Runnable {
    public final int mode;
    public final BaseActivity activity;

    public CameraTask(BaseActivity baseActivity, int i) {
        this.mode = i;
        this.activity = baseActivity;
    }

    @Override
    public final void run() {
        // Every mode does the same: load an interstitial when the activity has a loader. A null
        // loader is skipped silently.
        switch (this.mode) {
            case 0:
                BaseActivity activity = this.activity;
                AdLoader adLoader = activity.interstitialAds;
                if (adLoader != null) {
                    adLoader.loadInterstitial(activity, null);
                }
                return;
            default:
                AdLoader adLoader2 = this.activity.interstitialAds;
                if (adLoader2 != null) {
                    adLoader2.loadInterstitial(this.activity, null);
                    return;
                }
                return;
        }
    }
}
