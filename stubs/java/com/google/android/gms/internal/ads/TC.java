// Stand-in: Media3 BackgroundThreadStateHandler (state, handler) (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class TC {
    public Object y;
    public Object v;
}
