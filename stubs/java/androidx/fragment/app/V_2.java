// Stand-in: AndroidX Fragment SpecialEffectsController operation (fragment, final state) (library code merged into the app; never run).
package androidx.fragment.app;

public class V_2 {
    public Owner c;
    public Object a;

    public static class Owner {
        public Object X;
    }
}
