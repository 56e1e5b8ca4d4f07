// Stand-in: AdMob crash reporter (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

import android.content.Context;

public class kc {
    public static kc a(Context context) { return null; }

    public void c(String where, Throwable t) {}
}
