/*
 * Runs after a photo (mode 0) or video (mode 1) save. It opens the matching viewer with the saved
 * URI, counts the save and logs an analytics event describing the camera setup. For a video, the
 * private copy at path is deleted once a gallery URI exists. For a photo, the path is passed to
 * the viewer as previewPath.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Runnable run after save finished.
 */
public final class SaveResultTask implements Runnable {
    public final int mode;
    public final CamActivity activity;
    public final Uri uri;
    public final String path;
    public final boolean landscape;
    public final int durationMs;

    public SaveResultTask(CamActivity activity, int mode, final Uri uri, final String path, final boolean landscape, final int durationMs) {
        this.activity = activity;
        this.mode = mode;
        this.uri = uri;
        this.path = path;
        this.landscape = landscape;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        final String privatePath = path;
        Uri localUri = uri;
        if (localUri == null) {
            activity.logErrorEvent("camera " + (mode == 0 ? "photo" : "video") + " save uri is null");
            // A null URI is logged and replaced by an empty content URI so the viewer still
            // starts.
            localUri = Uri.parse("content://");
        }
        boolean video = (mode == 1);
        Intent i = new Intent(activity, video ? SavedVideoActivity.class : SavedPhotoActivity.class);
        Bundle b = new Bundle();
        b.putString("uri", localUri.toString());
        if (video) {
            // The private video copy is deleted before the viewer starts, unless the gallery copy
            // failed: then it is the only copy and stays. Only the photo viewer receives previewPath.
            if (uri != null)
                new File(privatePath).delete();
        } else {
            b.putString("previewPath", privatePath);
        }
        i.putExtras(b);
        activity.startActivity(i);
        activity.getUserData().incrementSaveCount();

        int state = activity.camera.state;
        boolean frontSide = activity.camera.isFrontFacing();
        int aspectIndex = (mode == 0) ? activity.photoAspect : activity.videoAspect;
        PreviewSize size = activity.camera.previewSize;
        int width = size.width;
        int height = size.height;
        // The preview size is swapped for landscape saves, so a 1920x1080 preview is logged as
        // 1080x1920.
        if (landscape) {
            int temp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = temp;
        }
        // The duration is logged in whole seconds, truncated, so 2999 ms logs as 2.
        String visitEvent = "CAM " + state + " " + frontSide + " " + width + "x" + height + " " + aspectIndex + " " + activity.selectedFx + " " + mode + " " + (durationMs / 1000);
        activity.logAnalyticsEvent("media", visitEvent);
        activity.firstResume = true;
    }
}
