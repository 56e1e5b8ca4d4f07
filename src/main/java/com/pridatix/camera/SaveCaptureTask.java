package com.pridatix.camera;

import android.net.Uri;
import android.os.Handler;

import app.dispatch.ArgTask;
import java.util.Arrays;
import java.util.Date;
import storage.FileStore;

/**
 * Saves a capture under a timestamped JPEG name, then hands the resulting Uri to the activity
 * through its handler.
 */
public final class SaveCaptureTask implements A3.a_2 {
    public final PhotoActivity $activity;
    public final String $directory;

    public SaveCaptureTask(PhotoActivity photoActivity, String str) {
        this.$activity = photoActivity;
        this.$directory = str;
    }

    @Override
    public final Object b() {
        String stamp = FileTimestamps.dateFormat.format(new Date());
        String fmt = String.format("%s.jpg", Arrays.copyOf(new Object[]{stamp}, 1));
        PhotoActivity photoActivity = this.$activity;
        Uri uri = FileStore.saveMediaFile(photoActivity, 0, this.$directory, fmt);
        B3.g.d(uri, "saveMediaFile(...)");
        // Posting runs the follow-up on the handler's thread, not on the thread running b().
        Handler handler = photoActivity.handler;
        handler.post(new ArgTask(photoActivity, 8, uri));
        return p3.h_2.a;
    }
}
