// Stand-in: Media3 MediaSourceHolder (library code merged into the app; never run).
package playback;

import media.MediaTimeline;

public class SourceHolder {
    public MediaTimeline timeline;
}
