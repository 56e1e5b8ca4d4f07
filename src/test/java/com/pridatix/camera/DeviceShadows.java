/*
 * Gives Robolectric two device behaviours the camera code relies on: ImageReader images whose
 * planes hold real direct buffers, and a MediaCodec whose end-of-input signal reaches the output
 * as an end-of-stream buffer. Each shadow keeps its real object and builds its result from that
 * object's own size or queues.
 */
package com.pridatix.camera;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.Image;
import android.media.MediaCodec;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** Device behaviour that Robolectric lacks, shared by the camera and video editor tests. */
public final class DeviceShadows {
    /** The device fills the planes of the YUV images it sends; Robolectric's have none. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class DeviceImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The image being shadowed; its width and height size every plane.
         */
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            // The plane class is private to the framework, so it is loaded by name and built by
            // reflection.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object[] planes = (Object[]) Array.newInstance(plane, count);
            for (int i = 0; i < count; i++) {
                // Plane i gets the image as its outer instance, the width as row stride, a pixel
                // stride of 1 for plane 0 and 2 for the others, and its own buffer of width times
                // height bytes. A 640x480 image with count 3 gets three 307200-byte planes.
                planes[i] = ReflectionHelpers.callConstructor(plane, from(image.getClass(), image), from(int.class, image.getWidth()),
                        from(int.class, i == 0 ? 1 : 2), from(ByteBuffer.class, ByteBuffer.allocateDirect(image.getWidth() * image.getHeight())));
            }
            return planes;
        }
    }

    /** The device's encoder ends its output when told its input ended (Robolectric: a no-op). */
    @Implements(MediaCodec.class)
    public static class DeviceEncoder extends ShadowMediaCodec {
        @RealObject MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            // Waits up to one second for a free input buffer, since the timeout is in
            // microseconds. It then queues that buffer empty with the end-of-stream flag so the
            // flag passes through to the output.
            codec.queueInputBuffer(codec.dequeueInputBuffer(1_000_000), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
