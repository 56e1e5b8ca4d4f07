// Stand-in: the Google Mobile Ads AdLoader.Builder (b = its loader service, b(listener) =
// withAdListener, a() = build).
package Q1;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import W1.H_2;

public final class d {
    public final Context a;
    public final H_2 b;

    public d(Context context, String adUnitId) {
        this.a = context;
        this.b = new H_2(adUnitId);
    }

    public d b(AdListener listener) {
        b.adListener = listener;
        return this;
    }

    public e_2 a() {
        return new e_2(a, b);
    }
}
