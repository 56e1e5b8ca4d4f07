// Stand-in: Firebase CustomThreadFactory (library code merged into the app; never run).
package executors;

import android.os.StrictMode;

public class PriorityRunner {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
