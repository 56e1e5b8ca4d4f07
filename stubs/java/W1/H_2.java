// Stand-in: the Google Mobile Ads native ad loader service (u1 = forNativeAd, w1 =
// withNativeAdOptions, q0 = loadAd). There is no ad network here: every load fails at once with
// "no fill", reported to the AdListener on the main thread and logged (tag "Ads"), and no native ad
// is ever made.
package W1;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.A9;
import com.google.android.gms.internal.ads.S8;

public final class H_2 {
    public final String adUnitId;
    public A9 nativeListener;
    public S8 options;
    public AdListener adListener;

    public H_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void u1(A9 listener) throws RemoteException { nativeListener = listener; }

    public void w1(S8 options) throws RemoteException { this.options = options; }

    public void q0(i1 request) throws RemoteException {
        AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("Ads", "Native ad failed to load: no fill (" + adUnitId + ")");
            if (listener != null)
                listener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }
}
