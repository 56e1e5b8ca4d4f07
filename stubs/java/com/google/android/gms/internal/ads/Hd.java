// Stand-in: AdMob app settings (json, last update) (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class Hd {
    public final String e;
    public final long f;

    public Hd(String json, long lastUpdateMs) {
        this.e = json;
        this.f = lastUpdateMs;
    }
}
