// Stand-in: Play Core's review service. There is no Play Store here, so it has no connector and
// every review request fails with error -1.
package reviewflow;

import android.content.Context;

import service.PlayLogger;
import service.ServiceConnector;

public final class ReviewService {
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    public final String packageName;
    public final ServiceConnector connector = null;

    public ReviewService(Context context) {
        this.packageName = context.getPackageName();
    }
}
