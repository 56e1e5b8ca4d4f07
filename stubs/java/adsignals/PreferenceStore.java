// Stand-in: AdMob shared-preference store (library code merged into the app; never run).
package adsignals;

import android.content.SharedPreferences;

public class PreferenceStore {
    public Object lock;
    public SharedPreferences.Editor editor;

    public void ensureLoaded() {}
}
