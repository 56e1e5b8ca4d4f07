// Stand-in: Firebase Deferred.DeferredHandler (library code merged into the app; never run).
package handlers;

public interface ProviderHandler {}
