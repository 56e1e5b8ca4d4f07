// Stand-in: the Google Mobile Ads AdError. The app's callbacks take it but read nothing from it.
package com.google.android.gms.ads;

public class AdError {
}
