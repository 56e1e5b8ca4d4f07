/*
 * Keeps process-wide ad state: a lazily made singleton that requests an interstitial and a native
 * ad through Google Mobile Ads classes and keeps the loaded objects and load times in public
 * fields. loadInterstitial and loadNativeAd each drop the previous ad before starting a new
 * asynchronous request. Listener objects built with this instance and a StartActivity receive the
 * results, so the ad fields are filled later, not when the load method returns. bindText is a
 * separate helper that shows a view with a text or hides it when the text is null.
 */
package com.pridatix.camera;

import W1.i1;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.ads.A9;
import com.google.android.gms.internal.ads.O7;
import com.google.android.gms.internal.ads.Qb;
import com.google.android.gms.internal.ads.S7;
import com.google.android.gms.internal.ads.S8;
import com.google.android.gms.internal.ads.ra;
import com.google.android.gms.internal.ads.t8;

public final class AdLoader {

    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance that
     * another thread wrote.
     */
    public static volatile AdLoader instance;
    /**
     * Cleared at the start of each interstitial request.
     */
    public boolean loadFailed;
    public long timestamp;
    public long nativeAdLoadTime;
    public long interstitialLoadTime;
    public ra interstitialAd;
    public Qb nativeAd;

    /**
     * The one AdLoader of the process, made on first use. Only initAnalytics calls this, and only
     * with consent to request ads.
     */
    public static AdLoader getInstance(Context context) {
        // Reads the volatile field once into a local. The second check inside the lock stops two
        // threads that both saw null from each making an instance.
        AdLoader result = instance;
        if (result == null) {
            synchronized (AdLoader.class) {
                result = instance;
                if (result == null) {
                    result = new AdLoader();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * A null text hides the view with INVISIBLE, so it keeps its layout space. A non-null text is
     * set only when the view is a TextView, but any non-null view is made visible. A null view is
     * ignored in both branches.
     */
    public static void bindText(View view, String text) {
        if (text != null) {
            TextView textView = view instanceof TextView ? (TextView) view : null;
            if (textView != null) {
                textView.setText(text);
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears any earlier interstitial and the load-failed flag before the new request, so no old ad
     * remains while this one loads.
     */
    public void loadInterstitial(Context context, StartActivity startActivity) {
        interstitialAd = null;
        loadFailed = false;
        Q1.f_2 builder = new Q1.f_2(2);
        Q1.g extras = new Q1.g(builder);
        String admob_inter_id = context.getResources().getString(R.string.admob_inter_id);

        b2.a_2.a(
                context.getApplicationContext(),
                admob_inter_id,
                extras,
                new InterstitialLoadListener(this, startActivity)
        );
    }

    /**
     * Requests one native ad. The previous native ad gets e() called on it and is cleared,
     * listeners and options are attached to the builder's loader service, and the request is then
     * either handed to an executor or sent directly.
     */
    public void loadNativeAd(BaseActivity ownerActivity, StartActivity startActivity) {
        if (nativeAd != null) {
            nativeAd.e();
        }
        nativeAd = null;
        String admob_native_id = ownerActivity.getResources().getString(R.string.admob_native_id);
        Q1.d builder = new Q1.d(ownerActivity.getApplicationContext(), admob_native_id);

        W1.H_2 loaderService = builder.b;
        AdCallback nativeAdListener = new AdCallback(this, 0, startActivity);

        // Each RemoteException is only logged and the build goes on, so a failed listener or
        // option registration does not stop the request.
        try {
            loaderService.u1(new A9(1, nativeAdListener));
        } catch (RemoteException e) {
            a2.k_2.i("Failed to add google native ad listener", e);
        }

        try {
            loaderService.w1(
                    new S8(
                            4,
                            false,
                            -1,
                            false,
                            1,
                            null,
                            false,
                            0,
                            0,
                            false,
                            0
                    )
            );
        } catch (RemoteException e) {
            a2.k_2.i("Failed to specify native ad options", e);
        }

        builder.b(new NativeAdListener(this, startActivity));

        Q1.e_2 adLoader = builder.a();
        W1.F0_2 requestBuilder = new W1.F0_2();
        // registers a test device for ad requests
        requestBuilder.e_3.add("YOUR_TEST_DEVICE_ID");
        W1.G0_2 adRequest = new W1.G0_2(requestBuilder);

        Context context = adLoader.a;
        S7.a(context);
        // When the value read from t8.c and the S7.Lb flag are both true, the request runs as a
        // WorkerTask on the a2.c_2.b executor and the method returns early. Otherwise it falls
        // through to the direct q0 call below.
        if (((Boolean) t8.c.n()).booleanValue()) {
            O7 flag = S7.Lb;
            if ((Boolean) W1.s_2.e.c.a(flag)) {
                a2.c_2.b.execute(
                        new app.concurrent.WorkerTask(
                                adLoader,
                                adRequest,
                                2,
                                false)
                );
                return;
            }
        }

        // On the direct path a RemoteException is only logged, so the caller gets no signal that
        // the load did not start.
        try {
            adLoader.b.q0(i1.a(context, adRequest));
        } catch (RemoteException e) {
            a2.k_2.f("Failed to load ad.", e);
        }
    }
}
