/*
 * Reacts to the capture session's state. A configured session is stored on the controller and
 * starts the preview; a failure posts an error code to the main thread.
 */
package com.pridatix.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Session callback of Camera2Controller: a configured session starts the repeating preview
 * request; a failure is reported to the activity through ActionTask.
 */
public final class CameraCallback extends CameraCaptureSession.StateCallback {
    public final Camera2Controller controller;

    public CameraCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        Camera2Controller c = controller;
        // The device may have been closed while the session was being configured.
        if (c.cameraDevice == null) {
            return;
        }
        c.captureSession = session;
        try {
            // The repeating request runs on the background handler and reports through
            // previewCaptureCallback.
            session.setRepeatingRequest(c.requestBuilder.build(), c.previewCaptureCallback, c.backgroundHandler);
        } catch (Exception e) {
            Log.e("Camera2", "setRepeatingRequest", e);
            // Errors are posted to the main handler rather than handled on this callback's thread.
            c.mainHandler.post(new ActionTask(c, 0, -5));
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        Log.e("Camera2", "Session configuration failed");
        Camera2Controller c = controller;
        c.mainHandler.post(new ActionTask(c, 0, -4));
    }
}
