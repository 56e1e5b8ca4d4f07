/*
 * Drives an old-API camera for CamActivity. open() picks a preview size, sets continuous video
 * focus when the camera offers it, points the preview at the given texture and registers itself
 * for preview frames with one reusable buffer; close() undoes this. Frames arrive in
 * onPreviewFrame and go to the engine as raw NV21 bytes at frameSize.
 */
package com.pridatix.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera controller on the old Camera API, used where the first camera is only at the legacy
 * level. CamActivity fills cameraInfos. The preview goes to the texture, and each NV21 frame is
 * handed to the engine and its buffer queued again.
 */
public final class Camera1Source extends CameraController implements Camera.PreviewCallback {
    public Camera camera;
    public Engine engine;

    public Camera1Source(CamActivity context) {
        super(context);
    }

    /**
     * Returns 0 on success, -1 when no camera is listed and -3 when the camera cannot be opened or
     * started. It runs on the main thread, so the screen is made live here.
     */
    @Override
    public int open(SurfaceTexture st, int aspectIndex) {
        surfaceTexture = st;
        this.aspectIndex = aspectIndex;
        state = 1;
        // Returns before touching the camera, so a later close() finds camera null.
        if (cameraInfos.size() == 0) return -1;

        CameraInfo ci = cameraInfos.get(selectedCamera);
        try {
            engine = Engine.get(context);
            // cameraId holds the Camera1 index as text; parseInt throws on anything else, and the
            // open then returns -3.
            camera = Camera.open(Integer.parseInt(ci.cameraId));
            Camera.Parameters params = camera.getParameters();
            ArrayList<PreviewSize> sizes = new ArrayList<>();
            for (Camera.Size s : params.getSupportedPreviewSizes())
                sizes.add(new PreviewSize(s.width, s.height));
            PreviewSize size = choosePreviewSize(sizes);
            frameSize = size;
            params.setPreviewSize(size.width, size.height);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(params);
            camera.setPreviewTexture(st);
            // One buffer only. NV21 is 12 bits per pixel, so 1280x720 needs 1,382,400 bytes, and a
            // frame that arrives while the buffer is out is dropped by the camera.
            camera.addCallbackBuffer(new byte[size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("Camera1", "open", e);
            return -3;
        }
        new StartPreviewTask(0, this).run();
        return 0;
    }

    @Override
    public void close() {
        if (camera != null) {
            // Clearing the callback stops frames from reaching the engine after close.
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        surfaceTexture = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        PreviewSize size = frameSize;
        engine.frame(data, size.width, size.height);
        // Giving the same buffer back lets the camera fill it again; without it the callbacks stop
        // after the first frame.
        cam.addCallbackBuffer(data);
    }
}
