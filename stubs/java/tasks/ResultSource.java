// Stand-in: Play Core's tasks.TaskCompletionSource (task is completed through it).
package tasks;

public final class ResultSource {
    public final ResultTask task = new ResultTask();

    /**
     * A second completion is ignored here; Play Core's setResult throws instead.
     */
    public void setResult(Object result) { task.complete(result); }

    public void setException(Exception e) { task.fail(e); }
}
