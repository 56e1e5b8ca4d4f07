/*
 * Animation listener whose end callback resets the PhotoEngine to no pan and a zoom of 1. Start
 * and repeat do nothing.
 */
package com.pridatix.camera;

import android.view.animation.Animation;

/**
 * Ends the photo screen's snap-back zoom animation with the engine at full size and no pan.
 */
public final class RenderAnimationListener implements Animation.AnimationListener {
    public final PhotoEngine engine;

    public RenderAnimationListener(PhotoEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Zero pan offsets and a scale of 1.0 put the image back at its untransformed fit.
        engine.setPanAndZoom(0, 0, 1.0f);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
