// Stand-in: Play Core's logger (prefix, info, format).
package service;

import android.util.Log;

import java.util.Locale;

public final class PlayLogger {
    public final String prefix;

    public PlayLogger(String prefix) {
        this.prefix = prefix;
    }

    public void info(String format, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO))
            Log.i("PlayCore", format(prefix, String.format(Locale.US, format, args)));
    }

    public static String format(String prefix, String message) {
        return prefix + " : " + message;
    }
}
