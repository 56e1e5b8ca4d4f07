// Stand-in: AdMob signal data (library code merged into the app; never run).
package adsignals;

import android.os.Bundle;

public class SignalData {
    public Object params;
    public Bundle signalDictionary;
    public String content;
}
