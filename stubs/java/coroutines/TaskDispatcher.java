// Stand-in: kotlinx.coroutines CoroutineDispatcher (library code merged into the app; never run).
package coroutines;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

public abstract class TaskDispatcher extends AbstractCoroutineContextElement {
    protected TaskDispatcher() {
        super(ContinuationInterceptor.Key);
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);

    public boolean isDispatchNeeded(CoroutineContext context) { return true; }
}
