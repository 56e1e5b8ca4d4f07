// Stand-in: the Play services ObjectWrapper (unwrap gives back the wrapped object).
package wrapper;

public final class Wrapping {
    public final Object value;

    public Wrapping(Object value) {
        this.value = value;
    }

    public static Object unwrap(Object wrapped) {
        // Here anything but a Wrapping gives null; Play services reads the field by reflection or
        // throws.
        return wrapped instanceof Wrapping ? ((Wrapping) wrapped).value : null;
    }
}
