/*
 * Receives images from a camera ImageReader for the controller. Mode 0 handles preview frames: it
 * checks each frame against the controller's frameSize and passes the first plane's buffer to the
 * engine. Any other mode handles a still capture: it copies the first plane's bytes and posts
 * action 1 to the controller's main handler. Each path closes the image.
 */
package com.pridatix.camera;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

public final class ImageListener implements ImageReader.OnImageAvailableListener {
  public final Camera2Controller owner;
  public final int mode;

  public ImageListener(Camera2Controller controller, int mode) {
    this.mode = mode;
    this.owner = controller;
  }

  @Override
  public void onImageAvailable(ImageReader imageReader) {
    switch (mode) {
      case 0:
        // acquireLatestImage drops any older queued frames, so the engine only receives the newest
        // preview frame; null means no frame was ready.
        Image image = imageReader.acquireLatestImage();

        if (image != null) {
          int imageWidth = image.getWidth();
          int imageHeight = image.getHeight();

          // A frame whose size differs from the controller's frameSize is dropped, but it is still
          // closed so the reader gets its buffer back.
          if (imageWidth != owner.frameSize.width || imageHeight != owner.frameSize.height) {
            Log.e("Camera2", "Wrong size buffer received");
            image.close();
          } else {
            Image.Plane[] planes = image.getPlanes();
            if (planes.length < 0) {
              Log.e("Camera2", "Invalid buffer received, planes " + planes.length);
              image.close();
            } else {
              // Only plane 0 goes to the engine. The row stride lets the engine skip padding at
              // the end of each row: with width 640 and row stride 704, each row carries 64 unused
              // bytes.
              int rowStride = planes[0].getRowStride();
              int pixelStride = planes[0].getPixelStride();
              // The engine expects one byte per pixel in this plane, so a larger pixel stride
              // stops processing with an exception.
              if (pixelStride > 1)
                throw new RuntimeException("Unexpected pixel stride " + pixelStride);
              owner.engine.frame2(planes[0].getBuffer(), imageWidth, imageHeight,
                  rowStride);
              image.close();
            }
          }
        }
        break;

      default:
        // The bytes are copied into an array before close, because an image's plane buffers are no
        // longer valid once it is closed.
        image = imageReader.acquireNextImage();
        byte[] picture = new byte[image.getPlanes()[0].getBuffer().remaining()];
        image.getPlanes()[0].getBuffer().get(picture);
        image.close();
        // After a still capture, action 1 does nothing (see ActionTask).
        owner.mainHandler.post(new ActionTask(owner, 1, 0));
    }
  }
}
