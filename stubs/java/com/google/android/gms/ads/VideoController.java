// Stand-in: the Google Mobile Ads VideoController of a native video ad (never reached here).
package com.google.android.gms.ads;

public final class VideoController {
    private Object delegate;
    private VideoLifecycleCallbacks callbacks;

    public void setDelegate(Object delegate) { this.delegate = delegate; }

    public void setCallbacks(VideoLifecycleCallbacks callbacks) { this.callbacks = callbacks; }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }
}
