// Stand-in: the Google Mobile Ads AdLoader (a = context, b = loader service whose q0 loads).
package Q1;

import android.content.Context;

import W1.H_2;

public final class e_2 {
    public final Context a;
    public final H_2 b;

    public e_2(Context context, H_2 loader) {
        this.a = context;
        this.b = loader;
    }
}
