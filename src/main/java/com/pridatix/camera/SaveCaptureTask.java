/*
 * Kotlin Function0 that saves the image at imagePath as a media file named after the current time,
 * then posts an ArgTask carrying the resulting Uri to the activity's handler.
 */
package com.pridatix.camera;

import android.net.Uri;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.dispatch.ArgTask;
import java.util.Arrays;
import java.util.Date;
import storage.FileStore;

public final class SaveCaptureTask implements Function0<Unit> {
    public final PhotoActivity activity;
    public final String imagePath;

    public SaveCaptureTask(PhotoActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public final Unit invoke() {
        String stamp = FileTimestamps.timestampFormat.format(new Date());
        // The file name is the formatted timestamp with .jpg appended.
        String fmt = String.format("%s.jpg", Arrays.copyOf(new Object[]{stamp}, 1));
        PhotoActivity photoActivity = this.activity;
        Uri uri = FileStore.saveMediaFile(photoActivity, 0, this.imagePath, fmt);
        // Throws NullPointerException if saveMediaFile returns null, so the posted task never
        // receives a null Uri.
        Intrinsics.checkNotNullExpressionValue(uri, "saveMediaFile(...)");
        // Posting runs the follow-up on the handler's thread, not on the thread running invoke().
        Handler handler = photoActivity.handler;
        handler.post(new ArgTask(photoActivity, 8, uri));
        return Unit.INSTANCE;
    }
}
