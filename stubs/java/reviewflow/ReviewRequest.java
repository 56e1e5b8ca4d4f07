// Stand-in: Play Core's ReviewInfo.
package reviewflow;

public abstract class ReviewRequest {
}
