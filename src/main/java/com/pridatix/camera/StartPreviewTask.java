/*
 * Hands the engine the camera's frame size, sensor orientation and facing once a controller has a
 * camera open, then sets the engine's and the activity's ready flags. It is meant to be posted to
 * the main thread and reads only the controller's fields at run time.
 */
package com.pridatix.camera;

/**
 * Posted to the main thread once a controller has opened its camera: it gives the engine the size
 * of the frames it will receive and the camera's orientation and facing, and makes the screen take
 * input again. A controller closed in the meantime is left alone. Mode 0 is the only mode.
 */
public final class StartPreviewTask implements Runnable {
    public final int mode;
    public final CameraController controller;

    public StartPreviewTask(int mode, CameraController controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void run() {
        CameraController c = controller;
        // If either field is null the run changes nothing: the engine keeps its earlier preview
        // and neither ready flag is set.
        if (c.surfaceTexture == null || c.frameSize == null) {
            return;
        }
        // selectedCamera is an index into cameraInfos, not a camera id.
        CameraInfo ci = c.cameraInfos.get(c.selectedCamera);
        Engine engine = Engine.get(c.context);
        engine.setPreview(c.frameSize.width, c.frameSize.height, ci.sensorOrientation, ci.frontFacing);
        // The engine is configured before either flag is raised, so anything that checks
        // activity.ready finds the preview already set.
        engine.setReady(true);
        c.activity.ready = true;
    }
}
