/*
 * Handles one-finger panning and pinch zoom on PhotoActivity's preview, using two PanZoomState
 * records. defaultZoom is the baseline committed at the last finger-up, and zoom is the working
 * copy changed during a gesture; this class changes its offsets, and the scale listener changes
 * its scale. Every event goes to scaleDetector first. ACTION_DOWN copies the baseline, ACTION_MOVE
 * pans unless a pinch was seen, and ACTION_UP commits zoom as the new baseline and animates a
 * scale below 1 back to 1.
 */
package com.pridatix.camera;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PanZoomTouchListener implements View.OnTouchListener {
    public final PhotoActivity activity;

    public boolean pinched;
    public float startX;
    public float startY;

    public PanZoomTouchListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(event, "event");
        // Touches are ignored while previewSize is null or progress is shown, yet are still
        // reported as consumed at the end.
        if (activity.previewSize != null && !activity.progressShown) {
            ScaleGestureDetector scaler = activity.scaleDetector;
            if (scaler != null) {
                // Fed before this listener's own handling, so isInProgress below already reflects
                // the current event.
                scaler.onTouchEvent(event);

                float x = event.getX();
                float y = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pinched = false;
                    startX = x;
                    startY = y;
                    PanZoomState defaultZoom = activity.defaultZoom;
                    // copy
                    PanZoomState panZoomState = new PanZoomState();
                    panZoomState.scale = 1; // unused
                    panZoomState.offsetX = defaultZoom.offsetX;
                    panZoomState.offsetY = defaultZoom.offsetY;
                    panZoomState.scale = defaultZoom.scale;
                    activity.zoom = panZoomState;
                } else {
                    PanZoomState zoom;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        zoom = activity.zoom;
                        if (zoom != null) {
                            // save default zoom
                            float from = zoom.scale;
                            // The working object itself becomes the baseline. The next ACTION_DOWN
                            // makes a new copy, so the two never stay shared during a gesture.
                            activity.defaultZoom = zoom;
                            // animate back to full size when zoomed out
                            if (from < 1) {
                                // The stored scale jumps to 1 at once, and the animation covers
                                // the visual change. The duration is (1 - from) × 1000 ms, so from
                                // 0.6 gives 400 ms.
                                zoom.scale = 1;
                                GLSurfaceView glView = activity.glView;
                                if (glView != null) {
                                    ZoomAnimation anim = new ZoomAnimation();
                                    anim.photoEngine = PhotoEngine.get(null);
                                    anim.fromZoom = from;
                                    anim.toZoom = 1.0f;
                                    anim.activity = activity;
                                    anim.setDuration((int) ((1.0f - from) * 10.0f * 100.0f));
                                    PhotoEngine engine = PhotoEngine.get(null);
                                    anim.setAnimationListener(new RenderAnimationListener(engine));
                                    glView.startAnimation(anim);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("glView");
                                    throw null;
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Once a pinch is seen, panning stays off for the rest of the gesture,
                        // until ACTION_DOWN resets pinched.
                        if (!pinched) {
                            ScaleGestureDetector zoomer = activity.scaleDetector;
                            if (zoomer != null) {
                                if (zoomer.isInProgress()) {
                                    pinched = true;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("scaleDetector");
                                throw null;
                            }
                        }
                        if (!pinched) {
                            zoom = activity.zoom;
                            if (zoom != null) {
                                // offset
                                zoom.offsetX = x - startX + activity.defaultZoom.offsetX;
                                zoom.offsetY = y - startY + activity.defaultZoom.offsetY;
                                activity.applyPanAndZoom();
                            }
                        }
                    }
                }

                // Every handled event requests a frame. A missing glView or scaleDetector throws
                // UninitializedPropertyAccessException.
                GLSurfaceView glView2 = activity.glView;
                if (glView2 != null) {
                    glView2.requestRender();
                    return true;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("glView");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("scaleDetector");
                throw null;
            }
        }
        // Reached only when the guard above skips handling; the event is still consumed.
        return true;
    }
}
