/*
 * Pads the view by the system window inset on each side, so its content sits inside the area the
 * system bars leave free.
 */
package com.pridatix.camera;

import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final BaseActivity activity;

    public InsetsListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override 
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");

        int inset_left = insets.getSystemWindowInsetLeft();
        int inset_top = insets.getSystemWindowInsetTop();
        int inset_right = insets.getSystemWindowInsetRight();
        int inset_bottom = insets.getSystemWindowInsetBottom();

        // indent view
        v.setPadding(inset_left, inset_top, inset_right, inset_bottom);
        // Returned unconsumed, so the same insets still reach the view's children.
        return insets;
    }

}
