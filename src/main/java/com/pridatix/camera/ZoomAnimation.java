/*
 * Moves the zoom linearly from fromZoom to toZoom, with the pan held at 0,0, and asks
 * PhotoActivity's GL view to redraw each frame; for example, going from 1 to 3, time 0.5 gives 2.
 */
package com.pridatix.camera;

import android.opengl.GLSurfaceView;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ZoomAnimation extends Animation
{
    public Callback activity;
    public PhotoEngine photoEngine;
    public float fromZoom;
    public float toZoom;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        float zoom = fromZoom + (toZoom - fromZoom) * interpolatedTime;
        photoEngine.setPanAndZoom(0, 0, zoom);
        PhotoActivity p = (PhotoActivity) activity;
        GLSurfaceView v = p.glView;
        v.requestRender();
    }
}
