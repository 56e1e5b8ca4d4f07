// Stand-in: Play Core's ReviewException (an error Status).
package reviewflow;

import com.google.android.gms.common.api.Status;

/**
 * A plain Exception here; Play Core's ReviewException extends ApiException.
 */
public final class ReviewException extends Exception {
    public final Status status;

    public ReviewException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public int getErrorCode() { return status.getStatusCode(); }
}
