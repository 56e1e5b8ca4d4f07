// Stand-in: kotlin.reflect KCallable (library code merged into the app; never run).
package reflection;

public interface CallableHandle {}
