// Stand-in: AndroidX ProcessLifecycleOwner (library code merged into the app; never run).
package androidx.lifecycle;

public class C_2 {
    public LifecycleRegistry y;
    public int t, u;
    public boolean v, w;
}
