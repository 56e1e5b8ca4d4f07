package com.google.android.gms.internal.ads;

/**
 * The app's own string joins, kept under the name the minifier gave them.
 */
public final class YF {
    private YF() {}

    public static String g(String a, String b) {
        return a + b;
    }

    public static String f(String a, int b) {
        return a + b;
    }
}
