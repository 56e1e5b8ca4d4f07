/*
 * Completion listener for MainActivity's in-app review tasks, its branch chosen by kind. Kind 1
 * hands a successful ReviewRequest result to setReviewInfo and logs a failed one with its
 * exception. Kind 0 only logs that the flow finished.
 */
package com.pridatix.camera;

import android.util.Log;

import reviewflow.ReviewRequest;
import tasks.OnCompleteListener;
import tasks.ResultTask;

/**
 * Completion of MainActivity's in-app review steps. Kind 1 (the review request): on success the
 * review info is kept, so the next onResume opens the review dialog; a failure is only logged.
 * Kind 0 (the review dialog closed): nothing follows.
 */
public final class MainActivityCompleteListener implements OnCompleteListener {
    public final MainActivity activity;
    public final int kind;

    public MainActivityCompleteListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete(ResultTask task) {
        // Kind 0 returns before looking at the task, so its success or failure is never read.
        if (kind == 0) {
            Log.d(activity.TAG, "review flow finished");
            return;
        }
        if (task.isSuccessful())
            activity.setReviewInfo((ReviewRequest) task.getResult());
        else
            Log.w(activity.TAG, "review request failed", task.getException());
    }
}
