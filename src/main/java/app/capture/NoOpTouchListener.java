/*
 * Touch listener that never consumes events, leaving them to the view's own handling.
 */
package app.capture;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
