// Stand-in: Media3 Assertions.checkArgument (AdMob copy) (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public final class Um {
    public static void l(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }
}
