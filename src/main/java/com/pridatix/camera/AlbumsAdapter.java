/*
 * Binds the shared AlbumCatalog's items to the album list rows. catalog must be set before the
 * list asks for rows, since getItemCount and onBindViewHolder read it directly.
 */
package com.pridatix.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import shared.AlbumCatalog;

/**
 * Rows of the album list: each album's name and item count. The row at the catalog's index, the
 * album the gallery shows, has its mark visible.
 */
public final class AlbumsAdapter extends RecyclerView.Adapter<AlbumHolder> {
    public int mediaType;
    public AlbumCatalog catalog;
    public AlbumsActivity activity;

    @Override
    public int getItemCount() {
        // Reads the live catalog list, which is why AlbumsLoader's kind-1 step calls
        // notifyDataSetChanged after refilling it.
        return catalog.items.size();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album, parent, false);
        AlbumHolder holder = new AlbumHolder(view);
        holder.titleView = view.findViewById(R.id.album_name);
        holder.subtitleView = view.findViewById(R.id.album_count);
        holder.mark = view.findViewById(R.id.album_mark);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        AlbumEntry entry = catalog.items.get(position);
        holder.titleView.setText(entry.albumName);
        holder.subtitleView.setText(String.valueOf(entry.count));
        // Only one row can show the mark; when index matches no row, none does.
        holder.mark.setVisibility(position == catalog.index ? View.VISIBLE : View.GONE);
    }
}
