/*
 * Player.Listener shared by two screens, with kind choosing both the cast of activity and the
 * reaction. Kind 0 drives the editor's cover, spinner, pause and seek flag. Any other kind marks
 * the saved-video viewer for a restart and pauses it.
 */
package com.pridatix.camera;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/**
 * Player events of the editor (kind 0, VideoActivity) and of the saved video screen (kind 1,
 * SavedVideoActivity).
 */
public final class PlayerEventListener implements Player.Listener {
    public final Object activity;
    public final int kind;

    public PlayerEventListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (kind == 0) {
            VideoActivity editor = (VideoActivity) activity;
            if (playbackState == Player.STATE_READY) {
                // The first frame is ready: the cover and spinner go away.
                editor.setCoverVisible(false);
                editor.setProgressVisible(false);
            } else if (playbackState == Player.STATE_ENDED) {
                editor.pausePlayback();
                // Set after the pause when playback reaches the end, so the editor knows its
                // position is at the end of the media.
                editor.needsSeek = true;
            }
        } else if (playbackState == Player.STATE_ENDED) {
            SavedVideoActivity viewer = (SavedVideoActivity) activity;
            // The next play starts again from the beginning.
            viewer.seekToStart = true;
            viewer.pause();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (kind == 0) {
            VideoActivity editor = (VideoActivity) activity;
            // The editor's error dialog gets a fixed tag, and the playback error code name goes to
            // the error log.
            editor.showTaggedMessage(VideoActivity.TAG_PLAYERR, R.string.cant_open_video);
            editor.logErrorEvent("player error " + error.getErrorCodeName());
        } else {
            SavedVideoActivity viewer = (SavedVideoActivity) activity;
            // The viewer shows the same message under its own errorTitle tag and logs nothing.
            viewer.showTaggedMessage(viewer.errorTitle, R.string.cant_open_video);
        }
    }
}
