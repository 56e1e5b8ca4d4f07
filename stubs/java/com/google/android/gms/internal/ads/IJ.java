// Stand-in: Media3 AsynchronousMediaCodecCallback (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class IJ {
    public Object b;
    public boolean n;
    public long m;
    public Object o;

    public void a() {}
}
