// Stand-in: Media3 MediaPeriodId (library code merged into the app; never run).
package source;

public class PeriodId {
    public Object uid;

    /**
     * Always false here; Media3 returns true when the period has an ad group.
     */
    public boolean isAd() { return false; }
}
