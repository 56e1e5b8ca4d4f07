// Stand-in: AdMob signal capture factory (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public final class Bp {
    public static vA f(pl response) { return null; }
}
