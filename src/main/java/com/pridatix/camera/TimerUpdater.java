/*
 * Runs one of two UI jobs chosen by mode. Mode 0 asks the GL surface to render a frame. Any other
 * mode writes the elapsed recording time beside a fixed limit into recText.
 */
package com.pridatix.camera;

import android.opengl.GLSurfaceView;
import android.widget.TextView;

import java.util.Arrays;

public final class TimerUpdater implements Runnable
{
	public final int mode;
	public final CamActivity activity;

	public TimerUpdater(CamActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		switch (mode) {

			case 0:
				GLSurfaceView surf = activity.glView;
				if (surf == null) {
					kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("glView");
					throw null;
				}
				surf.requestRender();
				break;

			default:
				// Elapsed time is split into whole minutes and seconds, e.g. 125000 ms gives 2 and
				// 5, shown as "02:05".
				long now = System.currentTimeMillis();
				final Object[] arg =
				{
					(now - activity.recordStartTime) / 1000 / 60,
					(now - activity.recordStartTime) / 1000 % 60
				};

				String actual =
					String.format("%02d:%02d", Arrays.copyOf(arg, 2));
				// The limit text is built from constants, so it always reads "03:00".
				String desired = String.format("%02d:%02d", Arrays.copyOf(
					new Object[] { 3L, 0L }, 2));

				/*
				 * Display the elapsed time and the time limit
				 */
				TextView recText1 = activity.recText;
				if (recText1 == null) {
					kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recText");
					throw null;
				}

				// With the example above the text reads "02:05 / 03:00".
				recText1.setText(actual + " / " + desired);
				break;
		}
	}

}
