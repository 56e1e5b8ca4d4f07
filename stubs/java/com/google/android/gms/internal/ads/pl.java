// Stand-in: AdMob signal response (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

public class pl {}
