// Stand-in: Play Core's ReviewInfo data (the dialog's pending intent; isNoOp when none is needed).
package reviewflow;

import android.app.PendingIntent;

public final class ReviewRequestData extends ReviewRequest {
    public final PendingIntent pendingIntent;
    public final boolean isNoOp;

    public ReviewRequestData(PendingIntent pendingIntent, boolean isNoOp) {
        this.pendingIntent = pendingIntent;
        this.isNoOp = isNoOp;
    }
}
