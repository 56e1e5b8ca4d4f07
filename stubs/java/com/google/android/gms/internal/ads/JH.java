// Stand-in: Media3 DecoderCounters (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class JH {}
