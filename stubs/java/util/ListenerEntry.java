// Stand-in: Media3 NetworkTypeObserver listener entry (library code merged into the app; never run).
package util;

import java.lang.ref.WeakReference;

public class ListenerEntry {
    public WeakReference<Object> reference;
    public NetworkTypeObserver observer;
}
