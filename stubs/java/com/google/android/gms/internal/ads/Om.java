// Stand-in: Media3 NetworkTypeObserver TelephonyCallback (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

import android.telephony.TelephonyCallback;

public class Om extends TelephonyCallback {
    public Om(int kind, Object owner) {}
}
