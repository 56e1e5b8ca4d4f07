// Stand-in: Media3 ExoPlayerImplInternal.PlaybackInfoUpdate (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class gI {
    public int c;
    public boolean d;
    public int e;
    public Object f;
}
