// Stand-in: a library ad loader used by a merged Kotlin suspend lambda (library code merged into the app; never run).
package ads.flow;

public class AdLoader {
    public Object load(boolean enabled) { return null; }

    public Object load() { return null; }

    public RetryDelay retryDelay() { return null; }

    public interface RetryDelay {
        int current();
    }
}
