// Stand-in: androidx.core Consumer (library code merged into the app; never run).
package util;

public interface ValueConsumer {
    void accept(Object value);
}
