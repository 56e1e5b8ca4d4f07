// Stand-in: Play Core's tasks.Tasks: a task already completed with a result.
package tasks;

public final class Tasks {
    private Tasks() {}

    public static ResultTask forResult(Object result) {
        ResultTask task = new ResultTask();
        task.complete(result);
        return task;
    }
}
