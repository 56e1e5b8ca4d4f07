// Stand-in: Media3 DefaultBandwidthMeter listener reference (library code merged into the app; never run).
package bandwidth;

public class EstimatorRef {
    public BandwidthEstimator estimator;
}
