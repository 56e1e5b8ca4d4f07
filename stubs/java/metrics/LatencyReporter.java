// Stand-in: AdMob latency metric reporter (library code merged into the app; never run).
package metrics;

import com.google.android.gms.internal.ads.bm;

public final class LatencyReporter {
    public static void record(bm metric, String name, long elapsedMs) {}
}
