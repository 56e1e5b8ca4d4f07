// Stand-in: Play Core's requestReviewFlow service call. It runs only through a connector, which
// the stand-in never has; if run, it fails the request as the missing Play Store does (-1).
package reviewflow;

import com.google.android.gms.common.api.Status;

import tasks.ResultSource;

public final class RequestReviewCall implements Runnable {
    public final ReviewService service;
    public final ResultSource source;

    public RequestReviewCall(ReviewService service, ResultSource source, ResultSource taskSource) {
        this.service = service;
        this.source = source;
    }

    @Override
    public void run() {
        // Here the request always fails with status -1; Play Core instead asks the Play Store for
        // review info.
        source.setException(new ReviewException(new Status(-1, "Review Error(-1)", null, null)));
    }
}
