// Stand-in: Media3 BackgroundThreadStateHandler notification (library code merged into the app; never run).
package util;

import com.google.android.gms.internal.ads.TC;

public class ListenerTask implements Runnable {
    public ListenerTask(TC handler, Object state, int kind) {}

    @Override
    public void run() {}
}
