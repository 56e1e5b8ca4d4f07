// Stand-in: kotlinx.coroutines Delay (library code merged into the app; never run).
package coroutines;

public interface DelaySupport {}
