// Stand-in: Play Core's tasks.Task: completes once with a result or an exception, and calls each
// listener on completion (at once when it is already complete).
package tasks;

import java.util.ArrayList;

public final class ResultTask {
    private boolean complete;
    private Object result;
    private Exception exception;
    private final ArrayList<OnCompleteListener> listeners = new ArrayList<>();

    public synchronized boolean isSuccessful() { return complete && exception == null; }

    /**
     * Here this gives null while pending or after a failure; Play Core's getResult throws in both
     * cases.
     */
    public synchronized Object getResult() { return result; }

    public synchronized Exception getException() { return exception; }

    public void complete(Object result) {
        finish(result, null);
    }

    public void fail(Exception e) {
        finish(null, e);
    }

    /**
     * Listeners run on the completing thread, or at once on the caller's; Play Core runs them on
     * the main thread.
     */
    public ResultTask addListener(OnCompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    private void finish(Object result, Exception e) {
        ArrayList<OnCompleteListener> waiting;
        synchronized (this) {
            if (complete)
                return;
            complete = true;
            this.result = result;
            exception = e;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener l : waiting)
            l.onComplete(this);
    }
}
