// Stand-in: AdMob click-signal exception (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class c5 extends Exception {}
