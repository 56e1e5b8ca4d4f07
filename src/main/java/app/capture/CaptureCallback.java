/*
 * Two-method callback for confirm or cancel outcomes, neither returning a value.
 */
package app.capture;

public interface CaptureCallback {

    void onConfirm();

    void onCancel();
}
