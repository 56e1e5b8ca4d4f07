package com.pridatix.camera;

import android.view.View;
import android.widget.TextView;

/**
 * Album row holder. container is made visible when the row is tapped.
 */
public final class AlbumHolder extends p1.X_2 {
    public TextView titleView;
    public TextView subtitleView;
    public View container;

    public AlbumHolder(View itemView) {
        super(itemView);
    }
}
