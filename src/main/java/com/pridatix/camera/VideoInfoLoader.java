/*
 * Opens the video info for SavedVideoActivity's current uri on a background thread, then posts the
 * result to the activity's handler as an ArgTask. kind is stored but not read.
 */
package com.pridatix.camera;

import app.dispatch.ArgTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Reads the saved video's info off the UI thread and hands it to the screen (ArgTask 9). kind 0 is
 * SavedVideoActivity's load.
 */
public final class VideoInfoLoader implements Function0<Object> {
    public final SavedVideoActivity activity;
    public final int kind;

    public VideoInfoLoader(SavedVideoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // The info is opened here, off the UI thread, because reading a video's info can block.
        VideoInfo info = new VideoInfo();
        info.open(activity, activity.getVideoUri());
        // ArgTask 9 carries the info back to the activity on the handler's thread, so the UI
        // touches it only there.
        activity.handler.post(new ArgTask(info, 9, activity));
        return Unit.INSTANCE;
    }
}
