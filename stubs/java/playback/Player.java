// Stand-in: Media3 ExoPlayerImpl (library code merged into the app; never run).
package playback;

import analytics.AnalyticsCollector;
import android.content.Context;
import com.google.android.gms.internal.ads.TC;
import java.util.List;
import media.TimelinePeriod;

public class Player {
    public int pendingAcks, discontinuityReason, maskingIndex;
    public boolean hasDiscontinuity;
    public long maskingPositionMs;
    public PlaybackState playbackState;
    public List<Object> sourceHolders;
    public TimelinePeriod scratchPeriod;
    public AnalyticsCollector analyticsCollector;
    public Listeners listeners;
    public TC eventSet;
    public Context context;

    /**
     * Empty in this stub; Media3 ExoPlayerImpl stores the new playback info and notifies
     * listeners.
     */
    public void applyPlaybackState(PlaybackState state, int reason, boolean positionChanged, int discontinuityReason, long positionUs, int seekIndex) {}

    public void applyPlayWhenReady(int reason, boolean playWhenReady) {}

    public static class Listeners {
        public void sendEvent(int event, Object payload) {}
    }
}
