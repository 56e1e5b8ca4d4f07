/*
 * Pinch handler that sets the working zoom's scale from the baseline in defaultZoom and then
 * reapplies pan and zoom.
 */
package com.pridatix.camera;

import android.view.ScaleGestureDetector;

import kotlin.jvm.internal.Intrinsics;

public final class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final PhotoActivity activity;

    public ZoomScaleListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "detector");
        PanZoomState panZoomState = activity.zoom;
        if (panZoomState != null) {
            // scale relative to the zoom at gesture start
            panZoomState.scale = activity.defaultZoom.scale * detector.getScaleFactor();
            activity.applyPanAndZoom();
        }
        // Returning false leaves the event unconsumed, so the detector's scale factor keeps
        // accumulating from the start of the gesture. A baseline of 2 with fingers spread by 1.5
        // gives 3.
        return false;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "detector");
        return true;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "detector");
    }
}
