/*
 * Multi-producer queue of Runnables that keeps its items in a chain of TaskQueueCore segments,
 * starting with one of capacity 8. Each operation reads the current core and tries it there. If
 * the core refuses the call (code 1 from addLast, false from close, REMOVE_FROZEN from
 * removeFirstOrNull), the current pointer is swung to core.next() by compare-and-set and the call
 * is retried. size reads the current core's packed long state directly.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeTaskQueue {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeTaskQueue.class, Object.class, "_cur$volatile");
    private volatile Object _cur$volatile;

    public LockFreeTaskQueue() {
        this._cur$volatile = new TaskQueueCore(8, false);
    }

    public final boolean addTask(Runnable runnable) {
        while (true) {
            TaskQueueCore core = (TaskQueueCore) stateUpdater.get(this);
            int result = core.addLast(runnable);
            // addLast codes: 0 returns true, 1 moves to the next core and retries, 2 returns
            // false; any other code simply loops and tries the same core again.
            if (result != 0) {
                if (result == 1) {
                    // Move on to the next core, then retry.
                    TaskQueueCore next = core.next();
                    // Spins until this thread installs next or sees that another thread has
                    // already replaced core, so the pointer moves past core at most once.
                    while (!stateUpdater.compareAndSet(this, core, next) && stateUpdater.get(this) == core) {
                    }
                } else if (result == 2) {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public final void close() {
        while (true) {
            TaskQueueCore core = (TaskQueueCore) stateUpdater.get(this);
            // A core that refuses to close is replaced by its successor, and closing is retried
            // there.
            if (core.close()) {
                return;
            }
            TaskQueueCore next = core.next();
            while (!stateUpdater.compareAndSet(this, core, next) && stateUpdater.get(this) == core) {
            }
        }
    }

    public final int size() {
        TaskQueueCore core = (TaskQueueCore) stateUpdater.get(this);
        core.getClass();
        // The final mask keeps the count right across index wrap: upper 1 and lower 1073741822
        // give (1 - 1073741822) & 1073741823 = 3.
        long state = TaskQueueCore.stateUpdater.get(core);
        // Upper 30-bit index minus lower 30-bit index of the packed state.
        return (((int) ((1152921503533105152L & state) >> 30)) - ((int) ((state & 1073741823) >> 0))) & 1073741823;
    }

    public final Object removeFirst() {
        while (true) {
            TaskQueueCore core = (TaskQueueCore) stateUpdater.get(this);
            Object value = core.removeFirstOrNull();
            // Any value other than the REMOVE_FROZEN sentinel, null included, goes back to the
            // caller; LimitedDispatcher.takeNextTask treats null as an empty queue.
            if (value != TaskQueueCore.REMOVE_FROZEN) {
                return value;
            }
            TaskQueueCore next = core.next();
            while (!stateUpdater.compareAndSet(this, core, next) && stateUpdater.get(this) == core) {
            }
        }
    }
}
