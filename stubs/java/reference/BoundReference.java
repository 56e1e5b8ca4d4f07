// Stand-in: kotlin-stdlib CallableReference (bound) (library code merged into the app; never run).
package reference;

import reflection.CallableHandle;

public abstract class BoundReference implements CallableHandle {
    protected final Object receiver;

    protected BoundReference(Object receiver, Class<?> owner, String name, String signature, int flags) {
        this.receiver = receiver;
    }

    public abstract CallableHandle resolve();
}
