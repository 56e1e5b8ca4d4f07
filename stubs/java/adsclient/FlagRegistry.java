// Stand-in: AdMob flag registry (library code merged into the app; never run).
package adsclient;

public final class FlagRegistry {
    public static FlagRegistry INSTANCE;
    public Flags flags;

    public static class Flags {
        public boolean loaded;

        public Object get(Object flag) { return null; }
    }
}
