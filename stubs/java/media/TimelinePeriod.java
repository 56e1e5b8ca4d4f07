// Stand-in: Media3 Timeline.Period (library code merged into the app; never run).
package media;

public class TimelinePeriod {
    public long offsetUs;
}
