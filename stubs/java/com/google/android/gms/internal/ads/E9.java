// Stand-in: an AdMob app-event listener (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public interface E9 {
    void k0(String name, String info);
}
