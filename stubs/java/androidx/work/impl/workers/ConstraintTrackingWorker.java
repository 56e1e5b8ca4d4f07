// Stand-in: WorkManager ConstraintTrackingWorker (lock, areConstraintsUnmet, future) (library code merged into the app; never run).
package androidx.work.impl.workers;

import futures.WorkFuture;

public class ConstraintTrackingWorker {
    public Object z;
    public boolean A;
    public Future B;

    public static class Future {
        public boolean i(Object result) { return false; }

        public boolean k(WorkFuture future) { return false; }
    }
}
