// Stand-in: the Google Mobile Ads AdRequest data (for native ad requests).
package W1;

public final class G0_2 {
    public final F0_2 builder;

    public G0_2(F0_2 builder) {
        this.builder = builder;
    }
}
