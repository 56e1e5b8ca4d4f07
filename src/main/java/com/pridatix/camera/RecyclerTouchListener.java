/*
 * Turns taps on a RecyclerView into actions for one of two screens, chosen by kind: 0 for the
 * album list, any other value for the gallery grid. The gestureDetector and host fields are not
 * set by the constructor and must be assigned before a touch lands on a child, because both are
 * used there without checks. A tap that the detector confirms over a child view is consumed. For
 * albums it marks the row and posts an ActionRunnable; for the gallery it either starts a
 * PhotoSaveTask or opens the video through a content URI.
 */
package com.pridatix.camera;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    public final int kind;  //0 - AlbumsActivity, otherwise GalleryActivity
    public GestureDetector gestureDetector;
    public ItemListener host;

    public RecyclerTouchListener(int kind) {

        this.kind = kind;

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        boolean result = false;

        switch (kind) {
            case 0: {
                ItemListener ref = this.host;
                RecyclerView recyclerView = rv;
                MotionEvent motionEvent = e;

                // The detector is fed only when a child is under the touch, so touches over empty
                // space never reach it.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // position stays -1 when no holder is found, and getAbsoluteAdapterPosition
                    // can also give -1. This adapter position is then looked up as a layout
                    // position.
                    int position = -1;
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                    if (holder != null)
                        position = holder.getAbsoluteAdapterPosition();

                    AlbumsActivity albumsActivity = (AlbumsActivity) ref.activity;
                    AlbumHolder albumHolder = (AlbumHolder) albumsActivity.recyclerView.findViewHolderForLayoutPosition(position);
                    if (albumHolder != null) {
                        // The mark shows at once, so the tap gives feedback before the posted
                        // ActionRunnable runs.
                        albumHolder.mark.setVisibility(View.VISIBLE);

                        albumsActivity.handler.post(new ActionRunnable(albumsActivity, position, 0));
                    }

                    result = true;
                }

                break;
            }
            default: {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && this.gestureDetector.onTouchEvent(e)) {
                    ItemListener ref = this.host;
                    int position = -1;
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                    if (holder != null)
                        position = holder.getAbsoluteAdapterPosition();

                    GalleryActivity galleryActivity = (GalleryActivity) ref.activity;

                    result = true;

                    ThumbnailHolder thumbnailHolder = (ThumbnailHolder) galleryActivity.recyclerView.findViewHolderForLayoutPosition(position);
                    // Taps are ignored while the gallery is loading, which stops a second tap from
                    // starting another copy or open. The event is still consumed.
                    if (thumbnailHolder != null && !galleryActivity.loading) {

                        long mediaId = thumbnailHolder.mediaId;
                        String extension = thumbnailHolder.extension;
                        boolean resultPlay = false;
                        // In photo mode loading is switched on right away, and the copy's outcome
                        // arrives later through ResultPoster on the handler.
                        if (galleryActivity.isPhotoMode()) {
                            resultPlay = true;

                            (new Thread(new PhotoSaveTask(galleryActivity, extension, mediaId, 0))).start();
                        } else {
                            InputStream is = null;
                            Uri contentUri = null;
                            try {
                                // The item is looked up first on the external_primary volume and
                                // then on external. A stream is opened only to test that the URI
                                // resolves.
                                contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external_primary"), mediaId);

                                is = galleryActivity.getContentResolver().openInputStream(contentUri);
                            } catch (FileNotFoundException e1) {
                                // falls back to the "external" volume below
                            }

                            if (is == null) {
                                try {
                                    contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId);

                                    is = galleryActivity.getContentResolver().openInputStream(contentUri);
                                } catch (FileNotFoundException e1) {
                                    Log.e("MediaUtils", "getContentUriById (2)", e1);
                                }
                            }

                            // The URI is kept only if a stream opened. That stream is closed
                            // before the video is opened.
                            Uri itemUri = is != null ? contentUri : null;
                            if (itemUri != null) {
                                FileUtil.closeQuietly(is);

                                galleryActivity.openVideo(itemUri);
                                resultPlay = true;
                            } else {
                                galleryActivity.showMessage(R.string.cannot_open_video);
                                galleryActivity.logErrorEvent("gallery: cannot open video");
                            }
                        }

                        // Loading is switched on when a photo copy started or a video opened, and
                        // off when the video could not be opened.
                        galleryActivity.setLoading(resultPlay);
                    }
                }

                break;
            }
        }

        return result;
    }

    /**
     * All handling happens in onInterceptTouchEvent; onTouchEvent, onTouchDown and onTouchUp are
     * empty.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    private void onTouchDown(MotionEvent e) {
    }

    private void onTouchUp(MotionEvent e) {
    }
}
