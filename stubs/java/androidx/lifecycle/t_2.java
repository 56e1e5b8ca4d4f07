// Stand-in: AndroidX LifecycleRegistry (library code merged into the app; never run).
package androidx.lifecycle;

public class t_2 {
    public void d(l_2 event) {}
}
