// Stand-in: AdMob error log (library code merged into the app; never run).
package adutil;

public final class RendererTask {
    public static void logError(String message, Throwable t) {}
}
