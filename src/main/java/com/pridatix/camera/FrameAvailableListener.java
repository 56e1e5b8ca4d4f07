package com.pridatix.camera;

import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Passes decoded video frames to the engine and requests rendering.
 */
public final class FrameAvailableListener implements ImageReader.OnImageAvailableListener {
    public final VideoActivity activity;

    public FrameAvailableListener(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    /**
     * Each frame is handed to the engine. While playing, rendering is paced: a frame after a
     * finished draw requests the next render.
     */
    @Override
    public final void onImageAvailable(ImageReader reader) {
        // Issue a request for the pending frame
        if (activity.playing && activity.renderPending) {
            activity.glView.requestRender();
            activity.renderPending = false;
        }
        final Image image = reader.acquireLatestImage();
        if (image == null) { // no new frame yet
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Only frames matching the video size reach the engine. Every early exit closes the
        // image, so the reader gets its buffer back and does not run out of images.
        if (width != activity.videoInfo.width || height != activity.videoInfo.height) {
            Log.e(VideoActivity.TAG, "Wrong size frame received");
            image.close();
            return;
        }
        HardwareBuffer hb = image.getHardwareBuffer();
        if (hb != null) {
            hb.getFormat();
            hb.close();
        }
        Image.Plane[] planes = image.getPlanes();
        // Y, U and V need three planes. The U plane's row and pixel strides stand for both chroma
        // planes.
        if (planes.length < 3) {
            Log.e(VideoActivity.TAG, "Invalid frame received, planes " + planes.length);
            image.close();
            return;
        }
        int yRowStride = planes[0].getRowStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        activity.engine.videoFrame(width, height, yRowStride, uvRowStride, uvPixelStride, yBuffer, uBuffer, vBuffer, activity.frameTimeUs);
        image.close();
        // While playing, renderPending is set so that the next available frame requests the render
        // above.
        // Otherwise this frame is rendered at once.
        if (activity.playing) {
            activity.renderPending = true;
        } else {
            activity.glView.requestRender();
        }
    }
}
