// Stand-in: Media3 Assertions and Log (library code merged into the app; never run).
package util;

public final class DebugUtil {
    /**
     * Both do nothing here; Media3 throws when the check fails, and logs the warning.
     */
    public static void checkState(boolean expression) {}

    public static void logWarning(String tag, String message, Throwable t) {}
}
