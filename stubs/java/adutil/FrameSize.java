// Stand-in: AdMob string helper (library code merged into the app; never run).
package adutil;

public final class FrameSize {
    public static String transform(String value, String salt) { return value; }
}
