/*
 * Touch handler for the editor's playhead. On down it pauses playback and records the finger's x
 * and the playhead's current offset. Moves pass that offset plus the finger's travel to
 * updatePlayhead. Up or cancel ends the drag.
 */
package com.pridatix.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the editor's playhead between the trim handles; the player seeks to the time under it.
 */
public final class PlayheadTouchListener implements View.OnTouchListener {
    public final VideoActivity activity;
    private float startX;
    private int startOffset;
    private boolean dragging;

    public PlayheadTouchListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while the cover is up or no player exists.
        if (activity.getCoverShown() || activity.player == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activity.pausePlayback();
                // Raw screen coordinates are used so the offset stays steady while the playhead
                // view itself moves under the finger.
                startX = event.getRawX();
                // The box ends at the playhead's right edge, so this is the playhead's offset.
                startOffset = activity.playheadBox.getWidth() - activity.playhead.getWidth();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // updatePlayhead clamps the offset and seeks.
                    activity.updatePlayhead(startOffset + Math.round(event.getRawX() - startX), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Returning false for other actions, such as a second pointer, leaves those events
                // unhandled by this listener.
                return false;
        }
    }
}
