// Stand-in: the Google Mobile Ads flag registry (static flags).
package com.google.android.gms.internal.ads;

public final class S7 {
    public static O7 Bc;
    public static O7 Lb = new O7();

    /** Loads the flags for this context; the stand-in has none to load. */
    public static void a(android.content.Context context) {}
}
