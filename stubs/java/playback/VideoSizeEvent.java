// Stand-in: a Media3 video size event (library code merged into the app; never run).
package playback;

import media.FrameSize;

public class VideoSizeEvent {
    public VideoSizeEvent(FrameSize size) {}
}
