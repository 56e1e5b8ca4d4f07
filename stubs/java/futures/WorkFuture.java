// Stand-in: Guava ListenableFuture (library code merged into the app; never run).
package futures;

public interface WorkFuture {}
