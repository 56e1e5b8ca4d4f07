/*
 * Forwards GLSurfaceView renderer callbacks, which run on the GL thread, to PhotoEngine. Surface
 * creation sets up a context with an empty string, a size change passes the new size, and each
 * frame is a draw.
 */
package com.pridatix.camera;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CameraRenderer implements GLSurfaceView.Renderer {
    public PhotoEngine engine;
    public GLSurfaceView view;

    @Override
    public final void onDrawFrame(GL10 gl) {
        this.engine.draw();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.engine.surface(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.engine.context("");
    }
}
