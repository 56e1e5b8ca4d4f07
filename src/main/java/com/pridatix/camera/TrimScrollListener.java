/*
 * Keeps the editor's trim times in step with its scrolling strip. Each horizontal scroll moves the
 * activity's offset and refreshes the time labels. It also marks that the next play must seek
 * again.
 */
package com.pridatix.camera;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows the editor's trim strip scrolling: the trim times move with it, and the next play
 * starts again at the left trim edge. kind 0 is the editor's strip.
 */
public final class TrimScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final VideoActivity activity;

    public TrimScrollListener(int kind, VideoActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dx is this event's pixel delta, so the offset accumulates: scrolling 40 px right and
        // then 15 px left moves it by +25. Vertical deltas and kind are ignored.
        activity.scrollOffset += dx;
        activity.updateTimeInfo();
        // Raising needsSeek makes the next play restart at the new left trim edge instead of
        // resuming from where the strip used to be.
        activity.needsSeek = true;
    }
}
