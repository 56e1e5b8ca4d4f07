// Stand-in: the UMP consent SDK's component registry for an app (x = privacy-options form
// loader, z = consent information, v = background executor). One per process.
package E2;

import android.content.Context;

import java.util.concurrent.Executor;

public final class c_2 {
    private static c_2 instance;

    public final Q_2 x;
    public final Q_2 z;
    /** Runs its tasks at once: the stand-in has no network work to move off the caller. */
    public final Executor v = Runnable::run;

    private c_2() {
        l_2 forms = new l_2(v);
        X_2 info = new X_2(this, forms);
        x = () -> forms;
        z = () -> info;
    }

    public static synchronized c_2 b(Context context) {
        if (instance == null)
            instance = new c_2();
        return instance;
    }
}
