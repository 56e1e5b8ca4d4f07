/*
 * Carries one result to the UI thread, where run() picks the action by kind: it either makes the
 * tapped album current in the shared catalog and closes the album screen, or hands a save result
 * code to the video editor.
 */
package com.pridatix.camera;

import shared.AlbumCatalog;

/**
 * Runs a result on the UI thread. Kind 0: the album at the tapped row becomes the gallery's album
 * and the album list closes. Kind 2: the video encoder's result code goes to the editor.
 */
public final class ActionRunnable implements Runnable {
    public final Object activity;
    public final int value;
    public final int kind;

    public ActionRunnable(Object activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            AlbumCatalog catalog = AlbumCatalog.instance();
            catalog.index = value;
            // value must be a valid row of items, or get throws IndexOutOfBoundsException before
            // the screen closes.
            catalog.current = catalog.items.get(value).id;
            ((AlbumsActivity) activity).finish();
        } else {
            ((VideoActivity) activity).handleSaveResult(value);
        }
    }
}
