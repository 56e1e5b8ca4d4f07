// Stand-in: the Google Mobile Ads LoadAdError. The stand-in loads only ever fail with "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The error every stand-in load reports: there is no ad network here. */
    public static LoadAdError noFill() {
        return new LoadAdError();
    }
}
