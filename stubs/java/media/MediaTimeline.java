// Stand-in: Media3 Timeline (library code merged into the app; never run).
package media;

public abstract class MediaTimeline {
    public abstract boolean isEmpty();

    public TimelinePeriod getPeriod(Object uid, TimelinePeriod period) { return period; }
}
