// Stand-in: the Google Mobile Ads AdRequest.Builder (for interstitial requests).
package Q1;

public final class f_2 {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }
}
