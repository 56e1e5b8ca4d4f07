// Stand-in: AdMob AdListener-style callback interface (library code merged into the app; never run).
package W1;

public interface a_2 {
    void y();
}
