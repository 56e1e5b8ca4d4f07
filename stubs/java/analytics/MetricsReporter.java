// Stand-in: Media3 MediaMetricsListener (library code merged into the app; never run).
package analytics;

import android.media.metrics.PlaybackSession;

public class MetricsReporter {
    public PlaybackSession playbackSession;
}
