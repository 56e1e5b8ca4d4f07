/*
 * Pairs a gallery item's media id with its extension; both fields are public and left for the
 * query code to fill.
 */
package com.pridatix.camera;

/**
 * One gallery item found by the media-store query: its media id and its file extension with the
 * dot (for example ".heic"), or null when the path has none.
 */
public final class TimedText {
    public long id;
    public String extension;
}
