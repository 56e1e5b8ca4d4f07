/*
 * Runs one of two background jobs, chosen by kind, on a TaskThread. Kind 2 loads the engine's
 * assets for StartActivity. Every other kind saves the edited video to a private file and then
 * either opens the result or shows a failure message. The activity passed in must match the kind.
 */
package com.pridatix.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Background work run by a TaskThread. kind 1: stores the audio-edited copy (edited.mp4) in the
 * gallery and opens it. kind 2: StartActivity's start-up work, loading the engine's assets; it
 * does not touch the UI.
 */
public final class SaveTask implements Function0<Object> {
    public final BaseActivity activity;
    public final int kind;

    public SaveTask(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Kind 2 returns right after loading, with no UI work; every other value takes the video
        // path below.
        if (kind == 2) {
            ((StartActivity) activity).engine.loadAssets();
            return Unit.INSTANCE;
        }
        // For any kind other than 2 the activity must be a SavedVideoActivity, or this cast
        // throws.
        final SavedVideoActivity act = (SavedVideoActivity) activity;
        // The callback gets the saved item's uri, or null when saving failed. Opening it carries
        // over the current muted setting.
        act.saveVideoTo(FileUtil.filePath(act, "edited.mp4"), uri -> {
            if (uri == null) {
                act.showTaggedMessage(act.errorTitle, R.string.failure);
            } else {
                SavedVideoActivity.open(act, uri, act.getMuted());
            }
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
