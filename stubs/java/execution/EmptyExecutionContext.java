// Stand-in: kotlin.coroutines EmptyCoroutineContext (library code merged into the app; never run).
package execution;

public final class EmptyExecutionContext implements ExecutionContext {
    public static final EmptyExecutionContext INSTANCE = new EmptyExecutionContext();
}
