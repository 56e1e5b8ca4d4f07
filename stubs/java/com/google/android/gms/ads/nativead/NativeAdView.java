// Stand-in: the Google Mobile Ads NativeAdView (NativeAd = internal.ads.Qb), the root of the
// native_ad layout. It only holds its asset views; it renders and reports nothing.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.Qb;

public class NativeAdView extends FrameLayout {
    private View iconView, headlineView, starRatingView, bodyView, callToActionView;
    private MediaView mediaView;
    private Qb nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    /**
     * Only stored; the real NativeAdView ties the ad to its asset views here.
     */
    public void setNativeAd(Qb ad) { nativeAd = ad; }
}
