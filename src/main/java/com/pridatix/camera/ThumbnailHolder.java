package com.pridatix.camera;

import android.view.View;
import android.widget.ImageView;

public final class ThumbnailHolder extends p1.X_2 {
    /**
     * Read by background thumbnail tasks, so volatile keeps the latest bind visible to them.
     */
    public volatile long mediaId;
    public volatile String path;
    public ImageView image;

    public ThumbnailHolder(View itemView) {
        super(itemView);
    }
}
