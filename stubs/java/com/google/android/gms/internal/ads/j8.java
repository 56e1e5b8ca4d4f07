// Stand-in: AdMob flag (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class j8 {
    public static j8 d;

    public Object n() { return null; }
}
