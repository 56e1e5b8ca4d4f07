// Stand-in: kotlinx.coroutines CoroutineDispatcher (library code merged into the app; never run).
package coroutines;

import execution.ExecutionContext;

public abstract class TaskDispatcher implements ExecutionContext {
    public abstract void dispatch(ExecutionContext context, Runnable block);

    public boolean isDispatchNeeded(ExecutionContext context) { return true; }
}
