// Stand-in: the Google Mobile Ads client logger.
package logging;

import android.util.Log;

public final class AdLog {
    public static void error(String message, Throwable t) { Log.e("Ads", message, t); }

    public static void logWarning(String message, Throwable t) { Log.w("Ads", message, t); }

    public static void logInfo(String message, Throwable t) { Log.i("Ads", message, t); }
}
