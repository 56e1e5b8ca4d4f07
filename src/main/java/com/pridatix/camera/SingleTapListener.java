/*
 * Claims every single tap: onSingleTapUp returns true for any kind, so a GestureDetector built on
 * it returns true from onTouchEvent when a single tap ends.
 */
package com.pridatix.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final int kind;
    public SingleTapListener(int kind) {

        this.kind = kind;

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        boolean result = false;

        switch (kind) {
            case 0: {
                result = true;
                break;
            }
            default: {
                result = true;
                break;
            }
        }

        return result;
    }
}
