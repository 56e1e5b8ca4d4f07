// Stand-in: Media3 PlaybackInfo (library code merged into the app; never run).
package playback;

import media.MediaTimeline;
import source.PeriodId;

public class PlaybackState {
    public MediaTimeline timeline;
    public PeriodId periodId;
    public long startPositionUs, positionUs;
}
