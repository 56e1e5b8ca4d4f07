package com.pridatix.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 updates the saved-video position, mode 1 moves the editor playhead, and any other mode
 * runs the VideoEncoder muxing loop.
 */
public final class MuxerTask implements Runnable
{
	public final int mode;
	public final Object owner;

	public MuxerTask(int mode, Object owner)
	{
		this.mode = mode;
		this.owner = owner;
	}

	/**
	 * Drains queued audio holders into the muxer. Returns false once a negative-index holder is
	 * reached, leaving that holder and anything after it unreleased and in the queue. Returns true
	 * when the queue is empty.
	 */
	public boolean writePendingSamples(MediaMuxer muxer, int trackIndex)
	{
		VideoEncoder encoder = (VideoEncoder) owner;
		while (true) {

			/*
			 * Take the next queued audio sample.
			 */
			CodecBuffer buf = (CodecBuffer) encoder.pending.poll();
			if (buf == null) {
				break;
			}

			/*
			 * A negative index marks the end of the queued samples.
			 */
			final ByteBuffer bb = buf.buffer;
			if (buf.index < 0) {
				return false;
			}
			// flip() makes the bytes just written readable: the limit moves to the old position
			// and the position goes to 0.
			bb.flip();
			MediaCodec.BufferInfo info = buf.info;
			// With no accepted audio track, samples are dropped, but their holders are still
			// returned to the pool.
			if (trackIndex >= 0) {
				muxer.writeSampleData(trackIndex, bb, info);
			}
			encoder.bufferPool.releaseBuffer(buf);
		}

		return true;
	}

	/**
	 * Sets cancelled, which ends the muxing loop. The UI is told with code -2.
	 */
	public void stopEncoding()
	{
		((VideoEncoder) owner).cancelled = true;
		((VideoEncoder) owner).state = 3;
		((VideoEncoder) owner).resultCode = -2;

		/*
		 * Notify ui
		 */
		if (((VideoEncoder) owner).activity != null) {
			final BaseActivity activity = ((VideoEncoder) owner).activity;
			activity.handler.post(new ActionRunnable(activity, -2, 2));
		}
	}

	@Override
	public void run()
	{
		switch (mode) {

		case 0: {
			final SavedVideoActivity activity = (SavedVideoActivity) owner;
			ExoPlayer player = activity.player;
			if (player != null && player.getPlayWhenReady()) {
				player = activity.player;
				Intrinsics.checkNotNull(player);
				long position = player.getCurrentPosition();
				VideoInfo info = activity.videoInfo;
				Intrinsics.checkNotNull(info);
				// The label reads minutes and seconds, e.g. 125000 gives "02:05". Seek progress is
				// position * 1000 / duration, e.g. 30000 over durationUs 60000000 gives 500. A
				// durationUs below 1000 makes duration 0, which throws.
				long duration = info.durationUs / 1000;
				TextView positionText = activity.positionText;
				if (positionText == null) {
					Intrinsics.throwUninitializedPropertyAccessException("tPosition");
					throw null;
				}
				positionText.setText(
					String.format("%02d:%02d", new Object[]
				{
					position / 1000 / 60,
					position / 1000 % 60
				}));
				int smallPos = (int) (position * 1000 / duration);
				activity.getSeekBar().setProgress(smallPos);
				// Reposts itself only while getPlayWhenReady() returns true. Otherwise the update loop
				// ends.
				activity.handler.postDelayed(this, activity.progressIntervalMs);
			}
			break;
		}

		case 1: {
			final VideoActivity activity1 = (VideoActivity) owner;
			ExoPlayer player = activity1.player;
			if (player != null && player.getPlayWhenReady()) {
				player = activity1.player;
				if (player != null) {
					activity1.playPosition = player.getCurrentPosition();
					activity1.updatePlayhead(activity1.timeToPixel(activity1.playPosition), false);
					// Reaching playEndTime pauses playback and flags that a seek is needed before
					// playing again.
					if (activity1.playPosition >= activity1.playEndTime) {
						activity1.pausePlayback();
						activity1.needsSeek = true;
					}
				}
				activity1.handler.postDelayed(this, VideoActivity.FRAME_PERIOD);
			}
			break;
		}

		default: {

			/*
			 * Release the start semaphore
			 */
			((VideoEncoder) owner).startSignal.release();

			// The semaphore is released before the loop starts. Breaking out of this label skips
			// the drain and release steps below.
			loop:
			{
				MediaMuxer muxer = null;
				boolean wroteVideoSample = false;
				boolean audioDone = false;
				int videoTrack = -1;
				int audioTrack = -1;
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

				while (!((VideoEncoder) owner).cancelled) {

					/*
					 * Wait while the encoder is suspended.
					 */
					if (((VideoEncoder) owner).restoring) {
						// Polls every 10 ms while restoring is set.
						try {
							Thread.sleep(10);
						}
						catch (Exception e) {
							;
						}
						continue;
					}

					int outputIndex = -1;
					try {
						// The timeout is 10000 microseconds, which is 10 ms.
						outputIndex = ((VideoEncoder) owner).codec.dequeueOutputBuffer(info, 10000);
					}

					/*
					 * Dequeue failed; terminate the muxing thread and stop all
					 */
					catch (IllegalStateException e) {
						Log.e("VideoEncoder.Mux", "Encode.dequeueOutputBuffer", e);
						stopEncoding();
						break;
					}

					// Other negative status codes are ignored, and the loop tries again.
					if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
						;
					} else if (outputIndex < 0 && outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						;
					} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

						/*
						 * Create the muxer with the video track first,
						 * then the audio track if there is one.
					 	 */
						MediaFormat videoFormat = ((VideoEncoder) owner).codec.getOutputFormat();

						try {
							muxer = new MediaMuxer(((VideoEncoder) owner).outputPath,
								MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
						}
						catch (IOException e) {
							Log.e("VideoEncoder.Mux",
								"Unable to create MediaMuxer " + e);
							stopEncoding();
							break;
						}

						// The video format is always first, so index 0 is the video track. Audio
						// is added only when audioFormat is set.
						List<MediaFormat> formats = new ArrayList<>();
						formats.add(videoFormat);
						if (((VideoEncoder) owner).audioFormat != null) {
							formats.add(((VideoEncoder) owner).audioFormat);
						}

						for (int i = 0 ; i < formats.size() ; i++) {

							boolean isVideo = i == 0;
							MediaFormat format = formats.get(i);

							int trackIndex = -1;
							try {
								trackIndex = muxer.addTrack(format);
							}
							catch (IllegalStateException e) {
								Log.e("VideoEncoder.Mux", "Muxer.addTrack", e);
							}

							// A rejected video track ends muxing. A rejected audio track leaves
							// audioTrack at -1.
							if (trackIndex < 0) {
								if (isVideo) {
									Log.e("VideoEncoder.Mux",
										"Muxer did not accept video: " + format.getString(MediaFormat.KEY_MIME));
									muxer.release();
									stopEncoding();
									muxer = null;
									break loop;
								} else {
									Log.w("VideoEncoder.Mux",
										"Muxer did not accept audio: " + format.getString(MediaFormat.KEY_MIME));
								}
							} else if (isVideo) {

								/*
								 * Video track was accepted
								 */
								videoTrack = trackIndex;
							} else {

								/*
								 * Audio track was accepted
								 */
								audioTrack = trackIndex;
							}
						}

						/*
						 * Start the muxer. Muxer does not accept samples
						 * before it's started
						 */
						muxer.start();
					} else {
						// Codec config buffers are not written as samples.
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

							/*
							 * Codec config data is not written to the muxer.
							 */
							((VideoEncoder) owner).codec.releaseOutputBuffer(outputIndex, false);
						}

						/*
						 * A regular buffer
						 */
						else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {

							// Queued audio is written before each video sample, until the end
							// marker is seen.
							if (!audioDone) {
								audioDone = !writePendingSamples(muxer, audioTrack);
							}

							long timestamp = info.presentationTimeUs;
							if (((VideoEncoder) owner).activity != null) {
								final VideoActivity activity1 = ((VideoEncoder) owner).activity;
								// Progress is timestamp / (saveEndTs - saveStartTs), e.g.
								// 5000000 over a range of 10000 gives 500. A zero range throws
								// ArithmeticException.
								long progress = timestamp / (activity1.saveEndTs - activity1.saveStartTs);
								activity1.handler.post(new ProgressUpdater(activity1, progress));
							}

							muxer.writeSampleData(videoTrack,
								((VideoEncoder) owner).codec.getOutputBuffer(outputIndex), info);
							((VideoEncoder) owner).codec.releaseOutputBuffer(outputIndex, false);
							// Set by every written video sample, not by the end-of-stream flag. It
							// gates muxer.stop() below.
							wroteVideoSample = true;
						}

						/*
						 * End of encoded buffers
						 */
						else {
							((VideoEncoder) owner).codec.releaseOutputBuffer(outputIndex, false);
							((VideoEncoder) owner).state = 3;

							/*
							 * Notify ui
							 */
							if (((VideoEncoder) owner).activity != null) {
								// Success is reported to the UI with code 0.
								final BaseActivity activity1 = ((VideoEncoder) owner).activity;
								activity1.handler.post(new ActionRunnable(activity1, 0, 2));
							}
							break;
						}
					}
				}

				/*
				 * If there are remaining audio samples, write them to muxer
				 * before we destroy the muxer
				 */
				if (muxer != null) {
					// Keeps polling every 10 ms until writePendingSamples reaches the
					// negative-index marker.
					while (!audioDone) {
						boolean success = writePendingSamples(muxer, audioTrack);
						audioDone = !success;
						if (success) {
							try {
								Thread.sleep(10);
							}
							catch (InterruptedException e) {
								;
							}
						}
					}
				}

				/*
				 * Stop and release muxer
				 */
				if (muxer != null) {
					// stop() runs only after at least one video sample was written. Its exceptions
					// are only logged, and release() still runs.
					if (wroteVideoSample) {
						try {
							muxer.stop();
						}
						catch (Exception e) {
							Log.w("VideoEncoder.Mux", e);
						}
					}
					muxer.release();
				}
			}
			break;
		}
		}
	}
}
