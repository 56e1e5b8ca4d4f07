/*
 * Leaves CamActivity's recording state: it clears the recording flag, deselects the shoot-video
 * image, stops the rec indicator's animation and hides its view. It then hands the captured file's
 * type, path, orientation and duration to a SaveFileCallable started on a new TaskThread.
 */
package com.pridatix.camera;

import android.view.View;

/**
 * Resets the recording UI first, then starts saving on a TaskThread with code 2.
 */
public final class RecordingStopper implements Runnable
{
	public final String filePath;

	public final boolean landscape;

	public final int mediaType;
	public final int durationMs;

	public final CamActivity activity;

	public RecordingStopper(CamActivity activity, int mediaType,
			String filePath, boolean landscape, int durationMs)
	{
		this.activity   = activity;
		this.mediaType  = mediaType;
		this.filePath   = filePath;
		this.landscape  = landscape;
		this.durationMs = durationMs;
	}

	@Override
	public void run()
	{
		final CamActivity act = activity;

		act.recording = false;
		act.getShootVideoImage().setSelected(false);
		View recImage = act.recImage;
		// If either view is null, run throws here after recording is already false, and the save
		// thread is never started.
		if (recImage == null) {
			kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recImage");
			throw null;
		}
		recImage.clearAnimation();
		View recView = act.recView;
		if (recView == null) {
			kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recView");
			throw null;
		}
		recView.setVisibility(View.GONE);

		// The values are passed on unchanged; naming and storing the file happen in
		// SaveFileCallable.
		new tasks.TaskThread(
			2, new SaveFileCallable(
				act, mediaType, filePath, landscape, durationMs)).start();
	}
}
