// Stand-in: Media3 VideoSink and its listener (library code merged into the app; never run).
package video;

import media.FrameSize;

public class VideoProcessor {
    public Listener listener;

    public interface Listener {
        void onSizeChanged(FrameSize size);

        void onFrameRendered();
    }
}
