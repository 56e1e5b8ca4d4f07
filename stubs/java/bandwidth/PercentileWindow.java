// Stand-in: Media3 SlidingPercentile (library code merged into the app; never run).
package bandwidth;

import java.util.ArrayList;

public class PercentileWindow {
    public ArrayList<Object> samples;
    public int currentOrder, nextSampleIndex, totalWeight;
}
