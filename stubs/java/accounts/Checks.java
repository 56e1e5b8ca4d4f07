// Stand-in: Play services Preconditions (library code merged into the app; never run).
package accounts;

public final class Checks {
    /**
     * Does nothing here, even on null, unlike Play services Preconditions.checkNotNull, which
     * throws a NullPointerException when the value is null.
     */
    public static void checkNotNull(Object value) {}
}
