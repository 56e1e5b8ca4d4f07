// Stand-in: WorkManager SerialExecutorImpl (library code merged into the app; never run).
package compat;

public class SerialExecutor {
    /**
     * Empty here; WorkManager's version takes the next queued task and runs it.
     */
    public void scheduleNext() {}
}
