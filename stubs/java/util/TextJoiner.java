// Stand-in: an AdMob string helper (library code merged into the app; never run).
package util;

public final class TextJoiner {
    public static String concat(StringBuilder builder, String a, String b, String c) {
        return builder.append(a).append(b).append(c).toString();
    }
}
