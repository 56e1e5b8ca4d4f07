// Stand-in: AdMob DiskCachingManager (library code merged into the app; never run).
package adsignals;

public class DiskCache {
    public PreferenceStore store;

    public boolean isDisabled() { return true; }
}
