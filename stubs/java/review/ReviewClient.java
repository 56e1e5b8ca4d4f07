// Stand-in: Play Core's ReviewManager (ReviewManagerFactory.create): handler = main handler,
// service = the review service.
package review;

import android.os.Handler;
import android.os.Looper;

import reviewflow.ReviewService;

public final class ReviewClient {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ReviewService service;

    public ReviewClient(ReviewService service) {
        this.service = service;
    }
}
