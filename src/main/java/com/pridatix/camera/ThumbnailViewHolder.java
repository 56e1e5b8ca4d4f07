/*
 * Holds a thumbnail cell's image view and bound id; boundId is volatile so a write on one thread
 * is visible to reads on another.
 */
package com.pridatix.camera;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
{
	public ImageView thumbView;
	public volatile long boundId;

	public ThumbnailViewHolder(View view)
	{
		super(view);
	}
}
