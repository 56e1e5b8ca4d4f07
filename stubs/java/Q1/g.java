// Stand-in: the Google Mobile Ads AdRequest (for interstitial requests).
package Q1;

public final class g {
    public final f_2 builder;

    public g(f_2 builder) {
        this.builder = builder;
    }
}
