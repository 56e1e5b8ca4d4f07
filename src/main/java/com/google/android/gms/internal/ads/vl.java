package com.google.android.gms.internal.ads;

import android.util.Log;

import com.google.android.gms.ads.VideoController;
import com.pridatix.camera.AdLoader;

/**
 * The app's video callbacks for a native video ad, kept under the name the minifier gave them.
 * Kind 1 (MainActivity's ad box) only notes the end of the video.
 */
public final class vl extends VideoController.VideoLifecycleCallbacks {
    public final int kind;
    public final AdLoader ads;

    public vl(int kind, AdLoader ads) {
        this.kind = kind;
        this.ads = ads;
    }

    @Override
    public void onVideoEnd() {
        Log.d("AdLoader", "native ad video ended");
    }
}
