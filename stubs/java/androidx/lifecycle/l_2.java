// Stand-in: AndroidX Lifecycle.Event (library code merged into the app; never run).
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
