// Stand-in: Play Core's tasks.OnCompleteListener.
package tasks;

public interface OnCompleteListener {
    void onComplete(ResultTask task);
}
