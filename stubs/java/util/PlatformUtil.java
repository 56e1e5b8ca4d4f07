// Stand-in: Media3 Util.DEVICE_DEBUG_INFO (library code merged into the app; never run).
package util;

public final class PlatformUtil {
    public static String DEVICE_INFO;
}
