// Stand-in: a library load outcome (library code merged into the app; never run).
package ads.flow;

public class LoadOutcome {
    public LoadOutcome(Object value, int hash, int retryDelay) {}
}
