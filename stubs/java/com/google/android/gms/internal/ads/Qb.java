// Stand-in: the Google Mobile Ads NativeAd (a = its remote delegate, b() headline, a() body,
// c icon, e() destroy, f() media content). Every stand-in load fails, so none is ever made.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.MediaContent;

public abstract class Qb {
    public Delegate a;
    public Image c;

    public abstract String b();

    public abstract String a();

    public abstract void e();

    public abstract MediaContent f();

    /** The remote ad: k() star rating (-1.0 for none), j() call to action. */
    public interface Delegate {
        double k() throws RemoteException;

        String j() throws RemoteException;
    }

    /** NativeAd.Image: v is its Drawable. */
    public static class Image {
        public Object v;
    }

    /** NativeAd.OnNativeAdLoadedListener. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(Qb ad);
    }
}
