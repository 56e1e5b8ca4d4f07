/*
 * An immutable width and height pair, with an integer aspect ratio used for comparing sizes.
 */
package com.pridatix.camera;

/**
 * A camera stream size in pixels.
 */
public final class PreviewSize {
    public final int width;
    public final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The aspect ratio times 100, by integer division: 1920x1080 gives 177, 1440x1080 gives 133 and
     * 352x288 gives 122. The size choosers compare it with CameraController.minAspectRatios.
     */
    public int aspectRatio() {
        // A height of 0 throws ArithmeticException. Truncation means sizes within 1% of each other
        // can compare equal.
        return width * 100 / height;
    }
}
