/*
 * Caps how many tasks run at once on top of another dispatcher. dispatch always puts the task into
 * a shared LockFreeTaskQueue first. It then starts a new worker only while the atomic worker count
 * is below parallelism. Each worker is a kind-0 WorkerTask sent to the delegate, and it drains the
 * queue through takeNextTask. Every change to the count is made inside synchronized (lock); reads
 * outside the lock serve only as a fast path.
 */
package app.concurrent;

import coroutines.DelayDefaults;
import coroutines.DelaySupport;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends coroutines.TaskDispatcher implements DelaySupport {
    /**
     * Field updater for the count of workers currently holding a slot; it is read freely but only
     * changed while holding lock.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    private volatile int runningWorkers$volatile;
    public final coroutines.TaskDispatcher delegate;
    public final int parallelism;
    public final LockFreeTaskQueue queue;
    public final Object lock;

    public LimitedDispatcher(coroutines.TaskDispatcher delegate, int i) {
        // Without delay support on the delegate, the default delay is touched.
        if ((delegate instanceof DelaySupport ? (DelaySupport) delegate : null) == null) {
            int defaultDelay = DelayDefaults.value;
        }
        this.delegate = delegate;
        this.parallelism = i;
        this.queue = new LockFreeTaskQueue();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        this.queue.addTask(runnable);
        AtomicIntegerFieldUpdater runningWorkersUpdater = LimitedDispatcher.runningWorkersUpdater;
        // Fast path without the lock: with parallelism 2 and two workers running, a third dispatch
        // only leaves its task in the queue for those workers.
        if (runningWorkersUpdater.get(this) >= this.parallelism) {
            return;
        }
        synchronized (this.lock) {
            // Re-checked under the lock so two dispatchers that both passed the fast path cannot
            // both take the last slot.
            if (runningWorkersUpdater.get(this) >= this.parallelism) {
                return;
            }
            runningWorkersUpdater.incrementAndGet(this);
        }
        Runnable nextTask = takeNextTask();
        // Null means other workers drained the queue first; takeNextTask has then already given
        // this slot back.
        if (nextTask == null) {
            return;
        }
        this.delegate.dispatch(this, new WorkerTask(this, 0, nextTask));
    }

    public final Runnable takeNextTask() {
        while (true) {
            Runnable task = (Runnable) this.queue.removeFirst();
            if (task != null) {
                return task;
            }
            // The decrement and size check share the lock with dispatch's slot claim, so a task
            // enqueued after the failed removeFirst is either seen here, and the slot re-taken to
            // run it, or its dispatch finds the freed slot; no queued task is left without a
            // worker.
            synchronized (this.lock) {
                LimitedDispatcher.runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                LimitedDispatcher.runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    @Override
    public final String toString() {
        return this.delegate + ".limitedParallelism(" + this.parallelism + ')';
    }
}
