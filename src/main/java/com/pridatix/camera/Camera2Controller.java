/*
 * Drives a camera through the camera2 API for the CameraController base. The constructor fills
 * cameraInfos with at most one front-facing camera and one other camera, each of which must
 * support standard outputs. open picks the preview, YUV buffer and JPEG sizes, creates both
 * ImageReaders on a dedicated background thread, takes cameraLock, asks the CameraManager to open
 * the device and then posts StartPreviewTask to the main handler. close takes the same lock,
 * releases the session, device, readers and surface, and then stops the background thread. The
 * readers and the device callback report on backgroundHandler.
 */
package com.pridatix.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import sorting.SizeComparator;

public final class Camera2Controller extends CameraController
{
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public Surface surface;
    public ImageReader previewReader, jpegReader;
    public Engine engine;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public CaptureRequest.Builder requestBuilder;

    public String cameraId = null;
    /**
     * A single permit guards the device. open takes it before openCamera and gives it back itself
     * only if that call throws; close waits up to 3.5 s for it before tearing down.
     */
    public final Semaphore cameraLock = new Semaphore(1);

    public Camera2Controller(CamActivity context)
    {
        super(context);
        new JpegCaptureCallback(this);

        // Any exception stops the scan, and the cameras already added stay in cameraInfos.
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try
        {
            // keep only the first front-facing and the first back-facing camera
            boolean isFrontUsed = false, isBackUsed = false;
            ArrayList<CameraInfo> cis = cameraInfos;
            for (String id : cm.getCameraIdList())
            {
                CameraCharacteristics ch = cm.getCameraCharacteristics(id);
                int f = ch.get(CameraCharacteristics.LENS_FACING), s = ch.get(CameraCharacteristics.SENSOR_ORIENTATION);
                boolean backwardCompatible = false;
                for (int a : ch.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)) if (a == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) backwardCompatible = true;
                // A camera without the standard outputs (depth-only, for example) cannot preview.
                if (!backwardCompatible)
                    continue;
                boolean af = false;
                // autoFocus is true only when continuous-video autofocus is offered; other AF
                // modes do not count.
                for (int a : ch.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) if (a == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO) af = true;

                // Every camera that does not face front, external ones included, counts as back
                // here, so only the first of them is kept.
                boolean front = f == CameraCharacteristics.LENS_FACING_FRONT;
                if ((front && isFrontUsed) || (!front && isBackUsed))
                    continue;

                CameraInfo ci = new CameraInfo();
                ci.cameraId = id;
                ci.sensorOrientation = s;
                ci.frontFacing = front;
                ci.autoFocus = af;
                cis.add(ci);
                if (ci.frontFacing)
                    isFrontUsed = true;
                else
                    isBackUsed = true;
            }
        }
        catch (Exception e)
        {
            Log.e("Camera2", "findCameras", e);
        }
    }

    /**
     * Returns 0 once the open request is issued, -1 when there are no cameras, -2 when the sizes
     * or readers cannot be set up, and -3 when the lock times out or openCamera fails.
     * selectedCamera must be a valid index into cameraInfos.
     */
    @Override
    public final int open(SurfaceTexture st, int aspectIndex)
    {
        surfaceTexture = st;
        this.aspectIndex = aspectIndex;
        // The surface, the aspect index and the state are recorded even when open later fails.
        state = 2;

        long tid = Thread.currentThread()
            .getId();
        int result = 0;
        // This return happens before the background thread exists, so a -1 leaves nothing running.
        if (cameraInfos.size() == 0) return -1;

        CameraInfo ci = cameraInfos.get(selectedCamera);
        cameraId = ci.cameraId;

        CamActivity context = this.context;
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The background thread starts first, so the readers and the device report on it.
        backgroundThread = new HandlerThread("CameraBackground");
        tid = backgroundThread.getId();
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        try
        {
            CameraCharacteristics ch = cm.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // choosePreviewSize also stores its pick in previewSize. It throws when no size fits,
            // and the catch below turns that into -2.
            PreviewSize s = choosePreviewSize(toSizeList(map.getOutputSizes(SurfaceTexture.class)));
            engine = Engine.get(null);

            // The YUV buffer must match the preview's aspect ratio. For example, a 1920x1080
            // preview with 640x360 offered gives a 640x360 buffer.
            PreviewSize bufferSize = chooseBufferSize(toSizeList(map.getOutputSizes(ImageFormat.YUV_420_888)), s);
            // Up to two YUV images can be held at once; the JPEG reader below holds one.
            previewReader = ImageReader.newInstance(bufferSize.width, bufferSize.height, ImageFormat.YUV_420_888, 2);
            previewReader.setOnImageAvailableListener(previewListener, backgroundHandler);
            // frameSize records the YUV buffer size, not the JPEG size.
            frameSize = bufferSize;

            Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
            ArrayList<PreviewSize> list = toSizeList(sizes);
            Collections.sort(list, new SizeComparator(1));
            PreviewSize jpegSize = null;
            // Takes the first JPEG size in SizeComparator(1) order that has the preview's ratio
            // and is at most 2160 tall.
            for (PreviewSize size : list)
                if (size.aspectRatio() == s.aspectRatio() && size.height <= 2160)
                {
                    jpegSize = size;
                    break;
                }
            // The catch below turns this into -2, and the background thread started above keeps
            // running until close.
            if (jpegSize == null)
                throw new RuntimeException("No matching buffer size");

            jpegReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 1);
            jpegReader.setOnImageAvailableListener(captureListener, backgroundHandler);
        }
        catch (Exception e)
        {
            Log.e("Camera2", "preConfig", e);
            result = -2;
        }

        if (result == 0)
        {
            CameraManager cmm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try
            {
                // Waits up to 2.5 s for the single permit. A timeout throws and is reported as -3.
                if (!cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS))
                    throw new RuntimeException("camera timeout");
                try
                {
                    cmm.openCamera(cameraId, stateCallback, backgroundHandler);
                }
                catch (Exception e)
                {
                    // No device callback will come, so the permit is given back here.
                    cameraLock.release();
                    throw e;
                }
            }
            catch (SecurityException e)
            {
                // openCamera throws SecurityException when camera permission is missing; both
                // catch branches give -3.
                Log.e("Camera2", "open", e);
                result = -3;
            }
            catch (Exception e)
            {
                Log.e("Camera2", "open", e);
                result = -3;
            }
        }

        if (result == 0)
        {
            // start the preview from the main thread
            mainHandler.post(new StartPreviewTask(0, this));
        }
        // A result of 0 means only that the open request and the preview task were issued; the
        // device opens later, on the background thread.
        return result;
    }

    @Override
    public final void close()
    {
        // Teardown still runs when the permit cannot be taken within 3.5 s; only the release in
        // finally depends on having it.
        boolean success = false;
        try
        {
            success = cameraLock.tryAcquire(3500L, TimeUnit.MILLISECONDS);
            if (!success)
                Log.e("Camera2", "Could not get camera semaphore on close");
            // Each resource is closed and nulled only if present, so close also works after a
            // partial or failed open.
            if (captureSession != null)
            {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null)
            {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (previewReader != null)
            {
                previewReader.close();
                previewReader = null;
            }
            if (jpegReader != null)
            {
                jpegReader.close();
                jpegReader = null;
            }
            if (surface != null)
            {
                surface.release();
                surface = null;
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting is rethrown unchecked. The finally block still runs, but
            // it releases only a permit that was actually taken.
            throw new RuntimeException("Interrupted while trying to lock camera on close.", e);
        }
        finally
        {
            if (success)
                cameraLock.release();
        }

        if (backgroundThread != null)
        {
            // quitSafely lets messages already due on the queue run before the looper ends, and
            // join blocks until the thread has finished.
            backgroundThread.quitSafely();
            try
            {
                backgroundThread.join();
            }
            catch (InterruptedException e)
            {
                Log.e("Camera2", "stopBackgroundThread", e);
            }
            backgroundThread = null;
            backgroundHandler = null;
        }
        surfaceTexture = null;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<PreviewSize> toSizeList(Size[] in)
    {
        // Builds a new mutable list because choosePreviewSize and chooseBufferSize sort their
        // input in place; an empty array gives an empty list.
        ArrayList<PreviewSize> ss = new ArrayList<>(in.length);
        for (int i = 0; i < in.length; i++)
            ss.add(new PreviewSize(in[i].getWidth(), in[i].getHeight()));
        return ss;
    }

    /**
     * Created once per controller and reused by every open. previewListener (tag 0) is bound to
     * the YUV reader and captureListener (tag 1) to the JPEG reader.
     */
    public final CameraDeviceCallback stateCallback = new CameraDeviceCallback(this);
    public final PreviewCaptureCallback previewCaptureCallback = new PreviewCaptureCallback();
    public final ImageListener previewListener = new ImageListener(this, 0);
    public final CameraCallback cameraCallback = new CameraCallback(this);
    public final ImageListener captureListener = new ImageListener(this, 1);

}
