/*
 * Builds the album list in two passes of the same Runnable type. A worker pass queries the media
 * store and groups the rows by bucket, and a UI pass copies the result into the shared catalog.
 * The lists built by the worker reach the catalog only through the posted kind-1 instance, so the
 * catalog is changed only inside that posted task.
 */
package com.pridatix.camera;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import shared.AlbumCatalog;

/**
 * Loads the album list. Kind 0 runs on a worker thread: it reads the bucket of every photo or
 * video the gallery would show, newest first, and counts the items per album, after a first
 * "recent" row that counts them all. It then posts kind 1 to the activity, which stores the albums
 * in the catalog on the UI thread and shows them.
 */
public final class AlbumsLoader implements Runnable {
    public final AlbumsActivity activity;
    public final int kind;
    /**
     * Set only on the kind-1 instance, by load(), before it is posted.
     */
    public ArrayList<AlbumEntry> items;
    public HashMap<String, AlbumEntry> itemMap;

    public AlbumsLoader(AlbumsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            load();
            return;
        }
        // Clears and refills the catalog's own collections rather than replacing them, so
        // everything holding the catalog keeps seeing the same list objects.
        AlbumCatalog catalog = activity.albumCatalog;
        catalog.items.clear();
        catalog.items.addAll(items);
        catalog.itemMap.clear();
        catalog.itemMap.putAll(itemMap);
        activity.progressBar.setVisibility(View.GONE);
        activity.albumAdapter.notifyDataSetChanged();
    }

    private void load() {
        // The same filters as the gallery's query, so the counts match what the gallery lists.
        Uri uri;
        String selection;
        String[] selectionArgs;
        if (activity.mediaType == 0) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = "(_data LIKE ? OR _data LIKE ? OR _data LIKE ?)";
            selectionArgs = new String[]{"%.jpg", "%.png", "%.heic"};
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = "(_data LIKE ? OR _data LIKE ?)";
            selectionArgs = new String[]{"%.mp4", "%.mov"};
        }
        // Only the bucket columns are read; the date is used just for the order.
        String[] projection = {"bucket_id", "bucket_display_name"};
        Cursor cursor = activity.getContentResolver()
                .query(uri, projection, selection, selectionArgs, "date_modified DESC");

        ArrayList<AlbumEntry> list = new ArrayList<>();
        HashMap<String, AlbumEntry> map = new HashMap<>();
        // The recent row has a null id and always stays first in the list.
        AlbumEntry recent = new AlbumEntry();
        recent.albumName = activity.getString(R.string.recentPhotos);
        list.add(recent);
        // With a null cursor, the result is just the recent row with count 0.
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex("bucket_id");
            int nameColumn = cursor.getColumnIndex("bucket_display_name");
            while (cursor.moveToNext()) {
                recent.count++;
                String id = cursor.getString(idColumn);
                // Items with no bucket id are counted only in the recent row.
                if (id == null) {
                    continue;
                }
                // Albums are listed in the order of their newest item.
                AlbumEntry entry = map.get(id);
                if (entry == null) {
                    entry = new AlbumEntry();
                    entry.id = id;
                    // The name comes from the first row seen for the bucket, which is its newest
                    // item.
                    entry.albumName = cursor.getString(nameColumn);
                    map.put(id, entry);
                    list.add(entry);
                }
                // Example: rows in buckets A, B, A give recent(3), A(2), B(1).
                entry.count++;
            }
            cursor.close();
        }

        AlbumsLoader result = new AlbumsLoader(activity, 1);
        result.items = list;
        result.itemMap = map;
        activity.albumsHandler.post(result);
    }
}
