/*
 * A Runnable carrying one VideoLoadTask outcome, posted so that run executes on the UI thread. It
 * always stores the VideoInfo on the editor, then either readies playback or shows an error
 * dialog, depending on code.
 */
package com.pridatix.camera;

import androidx.media3.common.MediaItem;

/**
 * Takes VideoLoadTask's result to the editor on the UI thread. Code 3: the video loaded, so the
 * trim strip is filled and the player starts; 0 (invalid), 1 (too short) and 2 (undecodable) each
 * show their message.
 */
public final class LoadResultTask implements Runnable {
    public final VideoActivity activity;
    public final VideoInfo info;
    public final int code;

    public LoadResultTask(VideoActivity activity, VideoInfo info, int code) {
        this.activity = activity;
        this.info = info;
        this.code = code;
    }

    @Override
    public void run() {
        // The info is stored for every code, failures included.
        activity.videoInfo = info;
        if (code == 3) {
            activity.mediaSource = MediaItem.fromUri(activity.sourceUri);
            // The adapter takes the trim items the load prepared, and notifyDataSetChanged redraws
            // the strip.
            activity.trimViewAdapter.items = activity.trimItems;
            activity.trimViewAdapter.notifyDataSetChanged();
            activity.updateTimeInfo();
            // While a save picked up after re-creation runs, the preview stays stopped.
            if (activity.resumed && !activity.isSaving()) {
                activity.startPlayer();
            }
            return;
        }
        activity.setProgressVisible(false);
        // Cancelling this dialog closes the editor.
        activity.showTaggedMessage(VideoActivity.TAG_OPENERR,
            code == 1 ? R.string.videoTooShort : code == 2 ? R.string.cant_decode_video : R.string.cant_open_video);
        activity.logErrorEvent("video load failed, code " + code);
    }
}
