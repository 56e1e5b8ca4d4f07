package com.pridatix.camera;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends p1.D_2 {

    public int spacing;

    @Override
    public void c(Rect rect, View view, RecyclerView parent, p1.T_2 state) {
        super.c(rect, view, parent, state);
        // Replaces whatever super set. Each side gets the same inset, so neighbouring items end up
        // 2 × spacing apart.
        rect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
