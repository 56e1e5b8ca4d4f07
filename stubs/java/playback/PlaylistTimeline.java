// Stand-in: Media3 PlaylistTimeline (library code merged into the app; never run).
package playback;

import media.MediaTimeline;

public abstract class PlaylistTimeline extends MediaTimeline {
    public MediaTimeline[] childTimelines;
}
