/*
 * Scrolls a HorizontalScrollView to a fixed x offset once, on the first global layout after it is
 * registered, and then unregisters itself, so the jump happens when the strip has its size.
 */
package com.pridatix.camera;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the fx strip once, after its first layout, so the selected thumbnail sits in the
 * centre; then it removes itself.
 */
public final class CenterScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HorizontalScrollView scrollView;
    public final int scrollTo;
    public final BaseActivity activity;

    public CenterScrollListener(HorizontalScrollView scrollView, int scrollTo, BaseActivity activity) {
        this.scrollView = scrollView;
        this.scrollTo = scrollTo;
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        scrollView.scrollTo(scrollTo, 0);
        // Global layout fires again on every later layout pass, so without this removal each
        // relayout would snap the strip back to scrollTo.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
