// Stand-in: Media3 HandlerWrapper (library code merged into the app; never run).
package util;

import android.os.Handler;

public class HandlerWrapper {
    public Handler handler;

    /**
     * Nothing is posted here; Media3 posts to its handler.
     */
    public boolean post(Runnable runnable) { return false; }
}
