package com.pridatix.camera;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Album row holder. mark is made visible when the row is tapped.
 */
public final class AlbumHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public View mark;

    public AlbumHolder(View itemView) {
        super(itemView);
    }
}
