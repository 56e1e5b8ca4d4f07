// Stand-in: a library load failure (library code merged into the app; never run).
package ads.flow;

public class LoadFailure implements LoadState {
    public LoadFailure(int retryDelay, Throwable error) {}
}
