package com.pridatix.camera;

import android.content.Intent;
import android.util.Log;

/**
 * kinds 0 and 1 report the outcome of a gallery copy. Any other kind sets the playing flag of the
 * player in target.
 */
public final class ResultPoster implements Runnable {

    public final int kind;  //0, 1 - result of copying a gallery photo, otherwise - player event
    public final Object target;
    public final boolean success;

    public ResultPoster(Object self, boolean success, int kind) {

        this.kind = kind;
        this.target = self;
        this.success = success;

    }

    public void run() {

        boolean isPlaying;
        switch (this.kind) {
            // kind 0 also clears copyInProgress, shows a message and reports the error. kind 1
            // only hides progress.
            case 0: {
                GalleryActivity owner = (GalleryActivity) this.target;
                if (!this.success) {
                    owner.showProgress(false);
                    owner.copyInProgress = false;

                    Log.e("GalleryActivity", "copyFromMediaStoreToFile failed");
                    owner.showMessage(R.string.operation_failed);
                    owner.reportError("gallery: cannot save photo from photos");
                } else {
                    Intent intent = new Intent(owner, PhotoActivity.class);
                    owner.startActivity(intent);
                    owner.photoActivityStarted = true;
                }
                break;
            }
            case 1: {
                GalleryActivity owner = (GalleryActivity) this.target;
                if (!this.success) {
                    owner.showProgress(false);
                    Log.e("GalleryActivity", "copyFromMediaStoreToFile failed");
                } else {
                    Intent intent = new Intent(owner, PhotoActivity.class);
                    owner.startActivity(intent);
                    owner.photoActivityStarted = true;
                }
                break;
            }
            default: {
                l0.e_2 player = (l0.e_2) this.target;
                j0.y_2 event = player.b;
                String s = f0.w_2.a;
                j0.B_2 exoPlayer = event.t;
                isPlaying = this.success;
                // Event 23 is sent only when the flag actually changes, so posting the same value
                // twice is silent.
                if (exoPlayer.m0 != isPlaying) {
                    exoPlayer.m0 = isPlaying;
                    exoPlayer.F.e(23, new j0.x_2(isPlaying));
                }
                break;
            }
        }

    }
}
