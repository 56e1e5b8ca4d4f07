// Stand-in: an AdMob click listener (library code merged into the app; never run).
package Y1;

public interface b_2 {
    void i();
}
