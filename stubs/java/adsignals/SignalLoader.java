// Stand-in: AdMob signal loader (library code merged into the app; never run).
package adsignals;

import com.google.android.gms.internal.ads.os;

public class SignalLoader {
    public os pendingQueue;
}
