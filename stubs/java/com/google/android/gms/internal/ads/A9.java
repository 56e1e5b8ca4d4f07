// Stand-in: the Google Mobile Ads wrapper that passes a native ad load to its listener.
package com.google.android.gms.internal.ads;

public final class A9 {
    public final int kind;
    public final Qb.OnNativeAdLoadedListener listener;

    public A9(int kind, Qb.OnNativeAdLoadedListener listener) {
        this.kind = kind;
        this.listener = listener;
    }
}
