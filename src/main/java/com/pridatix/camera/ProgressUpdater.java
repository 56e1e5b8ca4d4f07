/*
 * Pushes one progress value into a ProgressBar. Mode 0 targets the audio dialog's seek bar and
 * mode 1 the save dialog of a SavedVideoActivity, both scaled to thousandths of durationUs. Mode 2
 * targets a VideoActivity's save dialog with the raw value. Each branch does nothing when its
 * dialog, its view or its bar is null.
 */
package com.pridatix.camera;

import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdater implements Runnable
{
	/**
	 * The first constructor takes the mode from its caller, while the VideoActivity constructor
	 * always sets 2.
	 */
	public final int mode;
	public final long position;
	public final BaseActivity target;

	public ProgressUpdater(long position, SavedVideoActivity activity, int mode)
	{
		this.mode = mode;
		this.position = position;
		target = activity;
	}

	@Override
	public void run()
	{
		switch (mode) {

		case 0: {
			SavedVideoActivity activity = (SavedVideoActivity) target;
			long scaled = 1000 * position;
			VideoInfo info = activity.videoInfo;
			Intrinsics.checkNotNull(info);
			// Progress is 1000 * position / durationUs, truncated. For example, 3000 and 6000
			// give 500. A durationUs of zero throws ArithmeticException.
			long value = scaled / info.durationUs;
			PlaybackDialogFragment dialog = activity.audioDialog;
			if (dialog != null) {
				int progress = (int) value;
				// getView() is null before the fragment's view exists or after it is destroyed,
				// and the value is then dropped.
				if (dialog.getView() != null) {
					ProgressBar bar = dialog.positionSeekBar;
					// Nothing is updated while the dialog's tracking flag is set.
					if (bar != null && !dialog.tracking) {
						bar.setProgress(progress);
					}
				}
			}
			break;
		}

		case 1: {
			SavedVideoActivity activity = (SavedVideoActivity) target;
			long scaled = 1000 * position;
			VideoInfo info = activity.videoInfo;
			Intrinsics.checkNotNull(info);
			// Same scaling as mode 0, e.g. position 2500 with durationUs 10000 gives 250.
			long value = scaled / info.durationUs;
			SaveProgressDialog progress = activity.saveProgressDialog;
			if (progress != null) {
				int position = (int) value;
				if (progress.dialogView != null) {
					ProgressBar bar = progress.progressBar;
					if (bar != null) {
						bar.setProgress(position);
					}
				}
			}
			break;
		}

		default: {
			SaveProgressDialog progress = ((VideoActivity) target).progressDialog;
			if (progress != null) {
				// position is used as the progress value as given, with no scaling.
				int position = (int) this.position;
				if (progress.dialogView != null) {
					ProgressBar bar = progress.progressBar;
					if (bar != null) {
						bar.setProgress(position);
					}
				}
			}
			break;
		}
		}
	}

	public ProgressUpdater(VideoActivity activity, long position)
	{
		// Mode 2 is the branch that casts target to VideoActivity, so this constructor is the one
		// that fits it.
		mode = 2;
		target = activity;
		this.position = position;
	}
}
