// Stand-in: Media3 NetworkTypeObserver (library code merged into the app; never run).
package util;

import java.util.concurrent.Executor;

public class NetworkTypeObserver {
    public Executor executor;

    public void updateNetworkType(int networkType) {}

    /**
     * Always 0 here; Media3 returns the last detected network type.
     */
    public int getNetworkType() { return 0; }
}
