// Stand-in: an audio sink listener holder (Media3) (library code merged into the app; never run).
package androidx.fragment.app;

public class D_2 {
    public Object u;
}
