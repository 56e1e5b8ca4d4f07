// Stand-in: a Media3 frame counter (library code merged into the app; never run).
package video;

public class FrameCounter {
    public int pending;
}
