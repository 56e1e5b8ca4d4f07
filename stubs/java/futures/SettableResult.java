// Stand-in: a settable future (Firebase) (library code merged into the app; never run).
package futures;

public class SettableResult {
    /**
     * Always false and stores nothing, unlike a settable future, which returns true when this call
     * sets its value.
     */
    public boolean set(Object value) { return false; }

    public boolean setException(Throwable t) { return false; }
}
