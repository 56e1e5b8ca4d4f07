// Stand-in: kotlin-stdlib Reflection.factory (library code merged into the app; never run).
package reference;

public final class ReflectionHolder {
    public static Object factory;
}
