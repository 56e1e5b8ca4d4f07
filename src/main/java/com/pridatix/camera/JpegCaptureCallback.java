/*
 * Capture callback that logs completed and failed JPEG requests. A failure also posts ActionTask
 * with arguments 0 and -2 to the controller's mainHandler, so the follow-up runs through that
 * handler rather than inside this callback.
 */
package com.pridatix.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import androidx.annotation.NonNull;

public final class JpegCaptureCallback extends CameraCaptureSession.CaptureCallback
{
    public final Camera2Controller controller;

    public JpegCaptureCallback(Camera2Controller controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
    {
        Log.e("Camera2", "Jpeg: request completed "+request);
    }

    @Override
    public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure)
    {
        Log.e("Camera2", "Jpeg: request failed "+request);

        Camera2Controller cc = controller;
        cc.mainHandler.post(new ActionTask(cc, 0, -2));
    }

    @Override
    public final void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber)
    {
    }

}
