/*
 * Plain holder for one album row, filled by AlbumsLoader and shown by AlbumsAdapter.
 */
package com.pridatix.camera;

/**
 * One album of the media store: its bucket id (null for the recent items), its display name and
 * how many items it holds.
 */
public final class AlbumEntry {
    public String id;
    public String albumName;
    public int count;
}
