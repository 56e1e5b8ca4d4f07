/*
 * Acts on a finished gallery copy that PhotoSaveTask posts to GalleryActivity's handler. Success
 * opens PhotoActivity and sets reloadOnResume. Failure switches loading off, logs the error and
 * shows operation_failed.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.util.Log;

/**
 * kinds 0 and 1 report the outcome of a gallery copy.
 */
public final class ResultPoster implements Runnable {

    public final int kind;  //0, 1 - result of copying a gallery photo
    public final Object target;
    public final boolean success;

    /**
     * For kinds 0 and 1, target must be a GalleryActivity, because run casts it without a check.
     */
    public ResultPoster(Object self, boolean success, int kind) {

        this.kind = kind;
        this.target = self;
        this.success = success;

    }

    public void run() {

        switch (this.kind) {
            // kind 0 also clears loadPending, shows a message and reports the error. kind 1
            // only hides progress and shows the message.
            case 0: {
                GalleryActivity owner = (GalleryActivity) this.target;
                if (!this.success) {
                    owner.setLoading(false);
                    owner.loadPending = false;

                    Log.e("GalleryActivity", "copyFromMediaStoreToFile failed");
                    owner.showMessage(R.string.operation_failed);
                    owner.logErrorEvent("gallery: cannot save photo from photos");
                } else {
                    Intent intent = new Intent(owner, PhotoActivity.class);
                    owner.startActivity(intent);
                    // The flag is set right after PhotoActivity is started, for the gallery to
                    // read afterwards.
                    owner.reloadOnResume = true;
                }
                break;
            }
            case 1: {
                GalleryActivity owner = (GalleryActivity) this.target;
                if (!this.success) {
                    owner.setLoading(false);
                    Log.e("GalleryActivity", "copyFromMediaStoreToFile failed");
                    owner.showMessage(R.string.operation_failed);
                } else {
                    Intent intent = new Intent(owner, PhotoActivity.class);
                    owner.startActivity(intent);
                    owner.reloadOnResume = true;
                }
                break;
            }
            default: {
                break;
            }
        }

    }
}
