/*
 * Video lifecycle callbacks for a native video ad. The kind and the AdLoader are kept as fields,
 * but the only override just logs the end of the video.
 */
package com.pridatix.camera;

import android.util.Log;

import com.google.android.gms.ads.VideoController;

/**
 * The app's video callbacks for a native video ad. Kind 1 (MainActivity's ad box) only notes the
 * end of the video.
 */
public final class NativeVideoCallbacks extends VideoController.VideoLifecycleCallbacks {
    public final int kind;
    public final AdLoader ads;

    public NativeVideoCallbacks(int kind, AdLoader ads) {
        this.kind = kind;
        this.ads = ads;
    }

    @Override
    public void onVideoEnd() {
        Log.d("AdLoader", "native ad video ended");
    }
}
