// Stand-in: a Google Mobile Ads flag.
package com.google.android.gms.internal.ads;

public class O7 {}
