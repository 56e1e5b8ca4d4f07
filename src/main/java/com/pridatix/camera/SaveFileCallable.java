/*
 * Stores a captured file and reports back. invoke builds a timestamped file name and calls
 * FileStore.saveMediaFile with the private path, then posts a SaveResultTask with the returned Uri
 * to the activity's handler.
 */
package com.pridatix.camera;

import android.net.Uri;

import java.util.Date;

public final class SaveFileCallable implements kotlin.jvm.functions.Function0<Object>
{
	public final String privatePath;

	public final boolean landscape;

	public final int mediaType;
	public final int durationMs;

	public final CamActivity activity;

	public SaveFileCallable(CamActivity activity, int type, String privatePath,
			boolean landscape, int durationMs)
	{
		this.activity   = activity;
		this.mediaType  = type;
		this.privatePath = privatePath;
		this.landscape  = landscape;
		this.durationMs = durationMs;
	}

	@Override
	public Object invoke()
	{
		String privatePath = this.privatePath;
		// Fails at once when privatePath is null, before any name is built or file stored.
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(privatePath, "privatePath");
		// Only mediaType 1 gets "mp4"; any other type is named with "jpg", e.g. type 0 gives the
		// timestamp followed by ".jpg".
		String fileName = FileTimestamps.timestampFormat.format(new Date()) + '.'
				+ (mediaType == 1 ? "mp4" : "jpg");

		final CamActivity activity = this.activity;
		Uri targetUri = storage.FileStore.saveMediaFile(
				activity, mediaType, privatePath, fileName);

		/*
		 * Execute the Gallery saving in UI thread
		 */
		activity.handler.post(
			new SaveResultTask(activity, mediaType,
				targetUri, privatePath, landscape, durationMs));

		// Function0 must return a value, so Unit stands for no result.
		return kotlin.Unit.INSTANCE;
	}
}
