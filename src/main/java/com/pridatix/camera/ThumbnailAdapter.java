package com.pridatix.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the trim strip's frame times (µs) to cells and assigns their thumbnails
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter
{
	public static final ArrayList emptyList = new ArrayList<>(0);

	public Context context;

	// Bitmap cache
	public ResourceHolder cache;

	// Extracts thumbnails from medias
	public MediaMetadataRetriever retriever;

	public int width;
	public int height;

	// Shown until the thumbnail is ready
	public Bitmap placeholder;

	// Item ids
	public List items;

	public ThumbnailAdapter(Context context, ResourceHolder cache)
	{
		this.context = context;
		this.cache = cache;
		this.items = emptyList;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int i)
	{
		// Items must be boxed Longs. Any other type fails the cast.
		return (long) items.get(i);
	}

	// --------
	// ADAPTER
	// --------

	/**
	 * Binds an item id to a view holder and shows its thumbnail.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;

		long id = (long) items.get(position);

		// ------------
		// Thumbnail
		// ------------

		BitmapDrawable dr = (BitmapDrawable) vh.thumbView.getDrawable();
		Bitmap bitmap = null;
		if (dr != null) {
			bitmap = dr.getBitmap();
		}

		// Bound; bitmap is ok; don't update
		if (vh.boundId == id && bitmap != null && bitmap != placeholder) {
			// Skipped only when the holder is already bound to this id and shows a real bitmap,
			// not the placeholder.
			return;
		}

		// Not yet bound, or changed.
		vh.boundId = id;

		// Check cache first.
		bitmap = (Bitmap) ((LruCache) cache.backing).get(vh.boundId);
		// The cache is keyed by the boxed id. cache must come from ResourceHolder(int).
		if (bitmap != null) {
			vh.thumbView.setImageBitmap(bitmap);
			// On a miss, the placeholder is shown and a load task runs on the shared thread pool,
			// so several loads can run in parallel.
			return;
		}

		// Assign the placeholder until we have a bitmap
		vh.thumbView.setImageBitmap(placeholder);

		// Load the thumbnail in background
		new ThumbnailLoadTask(
			this, vh, vh.boundId, 1).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Creates a view holder for a grid cell.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View root =
		LayoutInflater.from(parent.getContext())
			.inflate(R.layout.grid_entry, parent, false);

		// Fetch the views
		ThumbnailViewHolder holder = new ThumbnailViewHolder(root);
		// An item whose id is -1 would match this unbound value on first bind.
		holder.boundId = -1;
		holder.thumbView = (ImageView) root.findViewById(R.id.grid_entry_img);
		return holder;
	}
}
