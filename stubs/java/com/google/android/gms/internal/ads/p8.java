// Stand-in: AdMob flag (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class p8 {
    public static p8 g;

    public Object n() { return null; }
}
