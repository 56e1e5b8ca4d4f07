// Stand-in: Media3 DefaultBandwidthMeter (library code merged into the app; never run).
package bandwidth;

import android.content.Context;

public class BandwidthEstimator {
    public int networkType, activeTransfers;
    public boolean resetOnTypeChange;
    public String countryCode;
    public Context context;
    public long bitrateEstimate, sampleStartMs, sampleBytes, totalBytes, totalElapsedMs;
    public Object clock;
    public PercentileWindow percentile;

    /**
     * Always 0; Media3 picks this by network type and country.
     */
    public long initialBitrateFor(int networkType) { return 0; }

    public void reportSample(int elapsedMs, long bytes, long bitrate) {}
}
