// Stand-in: AdMob service registry (clock, error reporter) (library code merged into the app; never run).
package app.capture;

public final class ServiceRegistry {
    public static ServiceRegistry instance;
    public Object clock;
    public Reporter errorReporter;

    public static class Reporter {
        public void report(String where, Throwable t) {}
    }
}
