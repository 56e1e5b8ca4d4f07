// Stand-in: a Google Mobile Ads flag (c = "load native ads on a background thread"). It is off, so
// AdLoader loads on the calling thread.
package com.google.android.gms.internal.ads;

public final class t8 {
    public static final t8 c = new t8();

    public Object n() { return Boolean.FALSE; }
}
