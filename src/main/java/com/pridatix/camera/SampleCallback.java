/*
 * Records the presentation time of each video frame the player is about to render into
 * VideoActivity.frameTimeUs, where FrameAvailableListener later reads it.
 */
package com.pridatix.camera;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/**
 * Keeps the time of the frame the player is about to render; FrameAvailableListener gives it to
 * the engine with that frame.
 */
public final class SampleCallback implements VideoFrameMetadataListener {
    public final VideoActivity activity;

    public SampleCallback(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        // Only the latest frame's time is kept, so each call overwrites the last one. Release time
        // and formats are ignored.
        activity.frameTimeUs = presentationTimeUs;
    }
}
