// Stand-in: the Google Mobile Ads NativeAdOptions parcel. The stand-in loader keeps it unread.
package com.google.android.gms.internal.ads;

public final class S8 {
    public final int version;
    public final boolean returnUrlsForImageAssets;

    public S8(int version, boolean returnUrlsForImageAssets, int imageOrientation,
            boolean requestMultipleImages, int adChoicesPlacement, Object videoOptions,
            boolean customMuteThisAd, int mediaAspectRatio, int swipeGestureDirection,
            boolean tapsAllowed, int reserved) {
        // Only two arguments are kept; the real options parcel keeps every field.
        this.version = version;
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
    }
}
