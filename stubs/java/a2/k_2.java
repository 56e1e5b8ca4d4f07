// Stand-in: the Google Mobile Ads client log (i = warning, f = error).
package a2;

import android.util.Log;

public final class k_2 {
    public static void i(String message, Throwable t) { Log.w("Ads", message, t); }

    public static void f(String message, Throwable t) { Log.e("Ads", message, t); }
}
