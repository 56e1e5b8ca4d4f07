/*
 * Gallery grid cell that holds its image view and the mediaId and extension of the item it shows,
 * which background tasks read.
 */
package com.pridatix.camera;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailHolder extends RecyclerView.ViewHolder {
    public volatile long mediaId;
    public volatile String extension;
    public ImageView image;

    public ThumbnailHolder(View itemView) {
        super(itemView);
    }
}
