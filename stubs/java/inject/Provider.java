// Stand-in: Firebase inject Provider (library code merged into the app; never run).
package inject;

public interface Provider {
    Object get();
}
