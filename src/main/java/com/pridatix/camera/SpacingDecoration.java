/*
 * Gives every RecyclerView item the same spacing on all four sides, so neighbouring items end up
 * two spacings apart. spacing is 0 until it is set.
 */
package com.pridatix.camera;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        rect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
