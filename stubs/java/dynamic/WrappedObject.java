// Stand-in: Play services ObjectWrapper (library code merged into the app; never run).
package dynamic;

public final class WrappedObject {
    /**
     * Always null, unlike ObjectWrapper.unwrap, which returns the wrapped object.
     */
    public static Object unwrap(ObjectHandle handle) { return null; }
}
