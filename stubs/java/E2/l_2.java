// Stand-in: the UMP consent SDK's form loader (c = loaded consent form, d = loaded privacy-options
// form, b = its executor). The stand-in loads no form, so both stay empty.
package E2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class l_2 {
    public final AtomicReference<j_2> c = new AtomicReference<>();
    public final AtomicReference<j_2> d = new AtomicReference<>();
    public final Executor b;

    public l_2(Executor executor) {
        this.b = executor;
    }
}
