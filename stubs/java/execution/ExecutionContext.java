// Stand-in: kotlin.coroutines CoroutineContext (library code merged into the app; never run).
package execution;

public interface ExecutionContext {}
