/*
 * Handles the Camera2 device life cycle for Camera2Controller. onOpened stores the device, builds
 * a record-template request aimed at the camera texture and the YUV reader, and asks for a
 * session, whose answer goes to CameraCallback. Disconnect and error both close the device, and
 * error also posts the code to the main thread. Every answer to an open gives cameraLock back
 * once.
 */
package com.pridatix.camera;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Device callback of Camera2Controller. Each answer to a pending open gives cameraLock back; an
 * opened device gets the preview request (camera texture and YUV reader) and its session.
 */
public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final Camera2Controller controller;

    public CameraDeviceCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onOpened(@NonNull CameraDevice device) {
        Camera2Controller c = controller;
        c.cameraDevice = device;
        // The permit is given back after the set-up, so close() cannot run in the middle of it.
        try {
            CameraInfo ci = c.cameraInfos.get(c.selectedCamera);
            // The texture buffer is sized to the chosen preview size so the camera delivers frames
            // of that size.
            c.surfaceTexture.setDefaultBufferSize(c.previewSize.width, c.previewSize.height);
            c.surface = new Surface(c.surfaceTexture);
            Surface yuv = c.previewReader.getSurface();
            // TEMPLATE_RECORD is the template meant for a steady video frame rate.
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(c.surface);
            builder.addTarget(yuv);
            if (ci.autoFocus) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            c.requestBuilder = builder;
            // The session is given the same two surfaces the request targets, since a request may
            // only target outputs of its session.
            device.createCaptureSession(Arrays.asList(c.surface, yuv), c.cameraCallback, c.backgroundHandler);
        } catch (Exception e) {
            Log.e("Camera2", "startPreview", e);
            c.mainHandler.post(new ActionTask(c, 0, -3));
        } finally {
            c.cameraLock.release();
        }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice device) {
        closeDevice(device);
    }

    @Override
    public void onError(@NonNull CameraDevice device, int error) {
        closeDevice(device);
        Camera2Controller c = controller;
        c.mainHandler.post(new ActionTask(c, 0, error));
    }

    /**
     * Closes the device. The permit is given back only when the open was still waiting for it,
     * since onOpened has already given it back otherwise.
     */
    private void closeDevice(CameraDevice device) {
        Camera2Controller c = controller;
        // Example: if the device fails before onOpened, cameraDevice is still null, so pending is
        // true and the permit is given back here.
        boolean pending = c.cameraDevice != device;
        device.close();
        // Cleared so that CameraCallback.onConfigured ignores a session that completes afterwards.
        c.cameraDevice = null;
        if (pending) {
            c.cameraLock.release();
        }
    }
}
