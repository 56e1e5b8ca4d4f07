package com.pridatix.camera;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Album row holder. container is made visible when the row is tapped.
 */
public final class AlbumHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public View container;

    public AlbumHolder(View itemView) {
        super(itemView);
    }
}
