// Stand-in: the UMP consent SDK's FormError (code, message).
package app.dispatch;

public final class ConsentError {
    public final int code;
    public final String message;

    public ConsentError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
