// Stand-in: the Google Mobile Ads AdRequest builder data (e_3 = test device ids).
package W1;

import java.util.HashSet;

public final class F0_2 {
    public final HashSet<String> e_3 = new HashSet<>();
}
