/*
 * Feeds gallery thumbnails to a RecyclerView. onCreateViewHolder inflates a cell and marks it
 * unbound with id -1. onBindViewHolder looks the media id up in the LruCache held by cache.backing
 * and shows a hit at once; on a miss it starts a ThumbnailLoadTask for that holder and id. items,
 * activity, mediaType and cache are public fields that must be set before the first bind.
 */
package com.pridatix.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Gallery thumbnail adapter. Each TimedText carries the media id in id and the file extension in
 * extension.
 */
public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One shared empty list, allocated with no spare capacity, that items can point at when there
     * is nothing to show.
     */
    public static final ArrayList<TimedText> EMPTY_ITEMS = new ArrayList<>(0);

    public List<TimedText> items;
    public GalleryActivity activity;
    public int mediaType;
    public ResourceHolder cache;

    @Override
    public int getItemCount() {

        return this.items.size();

    }

    @Override
    public long getItemId(int position) {

        // The media id doubles as the RecyclerView item id.
        return this.items.get(position).id;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      TimedText item = this.items.get(position);
      long mediaId = item.id;
      // Skips rebinding when the holder already has this id and an image view, so repeated binds
      // start no new load.
      if (((ThumbnailHolder)holder).mediaId == mediaId && ((ThumbnailHolder)holder).image != null) {
          return;
      }

      ((ThumbnailHolder)holder).mediaId = mediaId;
      ((ThumbnailHolder)holder).extension = item.extension;


      ResourceHolder resourceHolder = this.cache;
      // The cache is keyed by media id, the same value the holder now carries.
      Bitmap bitmap = (Bitmap) ((LruCache) resourceHolder.backing).get(((ThumbnailHolder)holder).mediaId);

      // A cache hit is shown at once. On a miss the image is cleared first, so a recycled cell
      // does not show the previous item while loading.
      if (bitmap != null) {
          ((ThumbnailHolder)holder).image.setImageBitmap(bitmap);
      } else {
          ((ThumbnailHolder)holder).image.setImageBitmap(null);

          // The thread pool runs loads in parallel. If it rejects the task, execute() runs it on
          // AsyncTask's default serial executor instead.
          try {
              // The task gets the holder together with the id it was started for, the value now
              // stored in the holder.
              new ThumbnailLoadTask(this, holder, ((ThumbnailHolder)holder).mediaId, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          } catch (RejectedExecutionException sz) {
              new ThumbnailLoadTask(this, holder, ((ThumbnailHolder)holder).mediaId, 0).execute(new Void[0]);
          }
      }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the cell itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_thumbnail, parent, false);
        ThumbnailHolder holder = new ThumbnailHolder(view);
        // -1 marks the holder as unbound until onBindViewHolder first sets a real id.
        holder.mediaId = -1L;
        holder.extension = null;

        holder.image = view.findViewById(R.id.thumbnail);
        return holder;

    }
}
