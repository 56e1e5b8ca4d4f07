// Stand-in: the Google Mobile Ads client registry (e = instance, c = flag reader). No flag is on.
package W1;

import com.google.android.gms.internal.ads.O7;

public final class s_2 {
    public static final s_2 e = new s_2();

    public final Flags c = new Flags();

    public static final class Flags {
        public Object a(O7 flag) { return Boolean.FALSE; }
    }
}
