package com.pridatix.camera;

public final class PlayerTask implements Runnable
{
	public final int action;
	public final SavedVideoActivity activity;

	public PlayerTask(SavedVideoActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		switch (action) {

		case 0:
			/*
			 * Reset the audio player.
			 */
			AudioPlayer controller = activity.audioPlayer;
			if (controller != null) {
				// Stops the player, then restarts it at position 0 with its own context, listener
				// and uri.
				controller.stop();
				controller.start(
					controller.context,
						controller.listener,
					controller.uri,
					0L);
			}
			break;

		default:
			// A save already stopped (cancel, onPause) posts this too: its partial file is not stored.
			if (!activity.getSaving()) {
				break;
			}
			// The saving flag is cleared before SaveTask is handed to TaskThread.
			activity.setAudioSaving(false);
			new tasks.TaskThread(2,
				new SaveTask(activity, 1)).start();
			break;
		}
	}

}
