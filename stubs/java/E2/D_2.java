// Stand-in: the UMP consent SDK's main-thread helper (a = main handler, a() = main-thread check).
package E2;

import android.os.Handler;
import android.os.Looper;

public final class D_2 {
    public static final Handler a = new Handler(Looper.getMainLooper());

    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Method must be called on the main thread.");
    }
}
