// Stand-in: AdMob latency metric (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class bm {}
