// Stand-in: AndroidX Fragment Operation.State.applyState (library code merged into the app; never run).
package support;

public final class TextJoiner {
    /**
     * Does nothing here; AndroidX's applyState sets the view's visibility or removes it from its
     * parent.
     */
    public static void join(Object view, Object state) {}
}
