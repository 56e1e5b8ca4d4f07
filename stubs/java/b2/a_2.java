// Stand-in: the Google Mobile Ads InterstitialAd.load(context, adUnitId, request, callback).
// There is no ad network here: every load fails at once with "no fill", reported on the main
// thread and logged (tag "Ads"), and no InterstitialAd is ever made.
package b2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class a_2 {
    /**
     * The request is never read, unlike the real load, which sends it to the ad server.
     */
    public static void a(Context context, String adUnitId, Q1.g request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("Ads", "Interstitial ad failed to load: no fill (" + adUnitId + ")");
            callback.onAdFailedToLoad(LoadAdError.noFill());
        });
    }
}
