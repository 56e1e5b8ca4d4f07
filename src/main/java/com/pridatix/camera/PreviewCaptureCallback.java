/*
 * Capture callback for the preview request. Only failures are acted on, by logging the failed
 * request under the "Camera2" tag; sequence completion and per-frame completion are ignored.
 */
package com.pridatix.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import androidx.annotation.NonNull;

public final class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {
  @Override
  public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId,
      long frameNumber) {
  }

  @Override
  public void onCaptureFailed(@NonNull CameraCaptureSession session,
      @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
    // The failure is only logged, and this callback does nothing to the session or its requests.
    Log.e("Camera2", "Preview: request failed " + request);
  }

  @Override
  public void onCaptureCompleted(@NonNull CameraCaptureSession session,
      @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
  }
}
