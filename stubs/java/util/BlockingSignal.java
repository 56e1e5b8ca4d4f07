// Stand-in: Media3 ConditionVariable (library code merged into the app; never run).
package util;

public class BlockingSignal {
    /**
     * Always false here; Media3 returns true when this call opens it.
     */
    public boolean open() { return false; }
}
