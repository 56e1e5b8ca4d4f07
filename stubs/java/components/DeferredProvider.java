// Stand-in: Firebase components OptionalProvider (library code merged into the app; never run).
package components;

import handlers.ProviderHandler;

public class DeferredProvider {
    public static final Object EMPTY = new Object();
    public Object delegate;
    public ProviderHandler handler;
}
