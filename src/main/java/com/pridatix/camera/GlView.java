/*
 * A GLSurfaceView that always asks for a GLES 2 context and draws only on demand. A frame is drawn
 * only when requestRender is called, not in a continuous loop.
 */
package com.pridatix.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface of the photo, video and camera screens. The engines draw with GLES 2, and each
 * frame is asked for with requestRender.
 */
public class GlView extends GLSurfaceView {
    public GlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // GLSurfaceView takes the client version only before setRenderer starts its GL thread, so
        // this order is required.
        setEGLContextClientVersion(2);
        super.setRenderer(renderer);
        // The render mode can be set only once a renderer exists, so it comes after
        // super.setRenderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
