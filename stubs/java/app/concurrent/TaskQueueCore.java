// Stand-in: kotlinx.coroutines LockFreeTaskQueueCore (library code merged into the app; never run).
package app.concurrent;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public class TaskQueueCore {
    public static final Object REMOVE_FROZEN = new Object();
    public static final AtomicLongFieldUpdater<TaskQueueCore> stateUpdater = AtomicLongFieldUpdater.newUpdater(TaskQueueCore.class, "state");
    private volatile long state;

    public TaskQueueCore(int capacity, boolean singleConsumer) {}

    /**
     * Ignores the element and always returns 2, which kotlinx.coroutines uses for a closed queue;
     * the real queue adds the element and returns 0. Since removeFirstOrNull always gives null,
     * the stub queue is always empty.
     */
    public int addLast(Object element) { return 2; }

    public TaskQueueCore next() { return this; }

    public boolean close() { return true; }

    public Object removeFirstOrNull() { return null; }
}
