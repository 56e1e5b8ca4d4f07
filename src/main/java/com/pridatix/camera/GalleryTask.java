/*
 * Runs one step of the gallery's photo flow, chosen by action, and chains steps by posting new
 * tasks to gallery.handler. Action 0 saves the photo under a timestamped name and then posts 2,
 * which opens PhotoActivity and marks the gallery to reload on resume. Action 1 posts 3, and any
 * other value cancels the gallery's executor and starts a BackgroundTask.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import storage.FileStore;
import app.capture.BackgroundTask;

public final class GalleryTask implements Runnable
{
    public final int action;
    public final GalleryActivity gallery;

    public GalleryTask(GalleryActivity gallery, int action)
    {
        this.action = action;
        this.gallery = gallery;
    }

    @Override
    public final void run()
    {
        GalleryActivity gallery = this.gallery;
        switch (action)
        {
        // Listed first, but still matched only for values other than 0, 1 and 2, such as the 3
        // that case 1 posts.
        default:
            ExecutorService executor = gallery.executor;
            if (executor != null)
            {
                executor.shutdownNow();
                gallery.executor = null;
            }
            new BackgroundTask(1, gallery).execute();
            break;

        case 1:
            try
            {
                gallery.handler.post(new GalleryTask(gallery, 3));
            }
            catch (Exception e)
            { }

            break;

        case 2:
            Intent intent = new Intent(gallery, PhotoActivity.class);
            gallery.startActivity(intent);
            gallery.reloadOnResume = true;
            break;

        case 0:
            String fileName = FileTimestamps.timestampFormat.format(new Date()) + ".jpg";
            if (FileStore.saveMediaFile(gallery, 0, gallery.originalPath, fileName) == null)
            {
                Log.e("GalleryActivity", "saveImageFile failed");
                gallery.logErrorEvent("gallery: cannot save photo from camera");
            }
            // The next step is posted even when saving fails.
            gallery.handler.post(new GalleryTask(gallery, 2));
            break;
        }
    }
}
