/*
 * Loads one thumbnail off the main thread and binds it back, for one of two adapters chosen by
 * kind. Kind 0 asks the content resolver for a MediaStore image or video thumbnail and may shrink
 * it. Any other kind takes a video frame from the adapter's MediaMetadataRetriever and has Engine
 * draw it into a bitmap of the adapter's width and height. Both kinds compare the holder's current
 * id with mediaId in doInBackground and again in onPostExecute, so a recycled holder that now
 * shows another item is left alone. A bitmap that gets bound is also put into the adapter's
 * LruCache under mediaId.
 */
package com.pridatix.camera;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

public final class ThumbnailLoadTask extends AsyncTask<Void, Void, Object> {

    public final int kind; //0 - GalleryAdapter, otherwise ThumbnailAdapter
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder viewHolder;
    public final long mediaId;

    public ThumbnailLoadTask(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, long mediaId, int kind) {

        this.kind = kind;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.mediaId = mediaId;

    }

    @Override
    public Object doInBackground(Void[] args) {

        Object result = null;

        switch (this.kind) {
            case 0: {
                //GalleryAdapter

                if (((ThumbnailHolder)this.viewHolder).mediaId == this.mediaId)
                {
                    GalleryActivity activity = ((GalleryAdapter)this.adapter).activity;
                    // mediaType 0 selects the Images collection; any other value selects the Video
                    // collection.
                    int mediaType = ((GalleryAdapter)this.adapter).mediaType;

                    int THUMBSIZE_W = 512;
                    int THUMBSIZE_H = 384;
                    Size mSize = new Size(THUMBSIZE_W, THUMBSIZE_H);


                    Bitmap bitmap = null;

                    try {
                        Uri contentUri = null;
                        if (mediaType == 0) {
                            contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external_primary"), mediaId);
                        }
                        else {
                            contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external_primary"), mediaId);
                        }

                        // An IOException leaves bitmap null, which triggers the second try on the
                        // external volume.
                        bitmap = activity.getContentResolver().loadThumbnail(contentUri, mSize, null);
                    } catch (IOException e1) {
                        // falls back to the "external" volume below
                    }
                    if (bitmap == null) {
                        try {
                            Uri contentUri = null;
                            if (mediaType == 0) {
                                contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), mediaId);
                            }
                            else {
                                contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), mediaId);
                            }

                            bitmap = activity.getContentResolver().loadThumbnail(contentUri, mSize, null);
                        } catch (IOException e1) {
                            Log.e("MediaUtils", "loadThumbnail (2)", e1);
                        }
                    }
                    // The unscaled bitmap is the result unless the scaling below replaces it.
                    result = bitmap;

                    if (bitmap != null)
                    {
                        int originalWidth = bitmap.getWidth();
                        int originalHeight = bitmap.getHeight();
                        float scaleWidth = 0.f;
                        float scaleHeight = 0.f;
                        // Scale is chosen so that the shorter side comes out at thumbnail_width.
                        // For example, with thumbnail_width at 200 px and a 512x384 bitmap, scale
                        // = 200/384 ≈ 0.52, which is below 0.7, so the bitmap shrinks to about
                        // 267x200. With 300 px the scale is ≈ 0.78 and the bitmap is kept as it
                        // is, so bitmaps are only made smaller, never larger.
                        float scale = activity.getResources().getDimension(R.dimen.thumbnail_width) / Math.min(originalWidth, originalHeight);
                        if (scale < 0.7f) {
                            scaleWidth = scale;
                            scaleHeight = scale;

                            // Создаем матрицу для преобразования битмапа
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);

                            // Создаем новый тумбнейл созданного битмапа с помощью метода createBitmap
                            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);
                            // createBitmap applies the matrix to the whole source, giving a new
                            // bitmap whose sides are scaled by that factor.
                            result = resizedBitmap;
                        }
                    }
                }

                break;
            }
            default: {
                //ThumbnailAdapter
                if (((ThumbnailViewHolder)this.viewHolder).boundId == this.mediaId) {
                    // The bound id is also used as the frame time for getFrameAtTime, which takes
                    // microseconds.
                    long frameTime = ((ThumbnailViewHolder)this.viewHolder).boundId;

                    MediaMetadataRetriever.BitmapParams bitmapParams = new MediaMetadataRetriever.BitmapParams();
                    bitmapParams.setPreferredConfig(Bitmap.Config.ARGB_8888);
                    // OPTION_CLOSEST_SYNC picks the sync frame nearest that time, not always the
                    // exact frame.
                    Bitmap bitmap = ((ThumbnailAdapter)this.adapter).retriever.getFrameAtTime(
                            frameTime,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                            bitmapParams
                    );

                    if (bitmap == null) {
                        Log.d("TrimViewAdapter", String.format("META FRAME @ %d: null", frameTime));

                        result = null;
                    } else {
                        // Frames in another config are copied to ARGB_8888, so makeThumb gets the
                        // same pixel format as the target thumb.
                        if (!bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
                            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }

                        Bitmap thumb = Bitmap.createBitmap(
                                ((ThumbnailAdapter)this.adapter).width,
                                ((ThumbnailAdapter)this.adapter).height, Bitmap.Config.ARGB_8888
                        );
                        Engine.get(null).makeThumb(bitmap, thumb);

                        result = thumb;
                    }

                }

                break;
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Object result) {

        switch (this.kind) {
            case 0: {
                //GalleryAdapter

                Bitmap bitmap = (Bitmap)result;

                // A null result binds and caches nothing, so the holder keeps its previous image.
                if (bitmap != null) {
                    // Second id check, now on the main thread, because the holder may have been
                    // rebound while the task ran.
                    if (((ThumbnailHolder)this.viewHolder).mediaId == this.mediaId) {
                        ((ThumbnailHolder)this.viewHolder).image.setImageBitmap(bitmap);

                        // The ResourceHolder's backing is used as an LruCache keyed by the boxed
                        // Long mediaId.
                        ResourceHolder cache = ((GalleryAdapter)this.adapter).cache;
                        ((LruCache) cache.backing).put(this.mediaId, bitmap);
                    }
                }

                break;
            }
            default: {
                //ThumbnailAdapter

                Bitmap bitmap = (Bitmap)result;

                if (bitmap != null) {
                    // Same rule as kind 0: bind and cache only while boundId still equals mediaId.
                    if (((ThumbnailViewHolder)this.viewHolder).boundId == this.mediaId) {
                        ((ThumbnailViewHolder)this.viewHolder).thumbView.setImageBitmap(bitmap);

                        ResourceHolder dualCache = ((ThumbnailAdapter)this.adapter).cache;
                        ((LruCache) dualCache.backing).put(this.mediaId, bitmap);
                    }
                }

                break;
            }
        }

    }

}
