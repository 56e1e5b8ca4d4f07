// Stand-in: AdMob DiskCachingManager write request (library code merged into the app; never run).
package adsignals;

public class CacheWriteRequest {
    public DiskCache cache;
    public String key;
}
