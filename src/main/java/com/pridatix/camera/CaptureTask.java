/*
 * Carries one capture action from CamActivity to the renderer. The engine writes a photo, and its
 * result goes to RecordingStopper on the main thread. A video start sizes and starts the audio
 * recorder, codecs, muxer and EGL surface; on any failure it undoes what was started, deletes the
 * file and posts type 2 to reset the screen.
 */
package com.pridatix.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;
import android.view.View;

import java.io.File;

/**
 * A capture request. Types 0 (photo) and 1 (start a video) run on the GL thread; type 2 runs on
 * the main thread and resets the recording UI after a video that could not be started or saved.
 */
public final class CaptureTask implements Runnable {
    public final CamRenderer renderer;
    public final int type;
    public final String path;
    public final boolean landscape;

    public CaptureTask(CamRenderer renderer, int type, String path, boolean landscape) {
        this.renderer = renderer;
        this.type = type;
        this.path = path;
        this.landscape = landscape;
    }

    @Override
    public void run() {
        CamRenderer r = renderer;
        CamActivity activity = r.activity;
        switch (type) {
            case 0: {
                // The engine writes the current frame; RecordingStopper always follows, since it
                // is what clears the activity's recording flag.
                int result = r.engine.save(path);
                if (result != 0) {
                    Log.e("CamRenderer", "Photo save failed " + result);
                    activity.logErrorEvent("camera photo save " + result);
                }
                activity.handler.post(new RecordingStopper(activity, 0, path, landscape, 0));
                break;
            }
            case 1:
                startVideo(r, activity);
                break;
            default:
                activity.logErrorEvent("camera video failed");
                activity.recording = false;
                activity.shootVideoImage.setSelected(false);
                activity.recImage.clearAnimation();
                activity.recView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the microphone (mono, when it can be opened), the encoders and the muxer, sized like
     * the GL view with the shorter camera side as its width, and the encoder's EGL surface. From
     * then on the renderer records every frame (state 4).
     */
    private void startVideo(CamRenderer r, CamActivity activity) {
        r.mode = 1;
        r.outputPath = path;
        // Set first because finishRecording and the failure path both read them.
        r.landscape = landscape;
        r.stopRequested = false;
        r.orientation = landscape ? 270 : 0;
        AudioCapture audio = r.audioCapture;
        try {
            PreviewSize size = activity.camera.previewSize;
            // Width is the preview's height capped at 1080 and rounded down to a multiple of 16;
            // height keeps the view's aspect. Example: preview 1920x1080 and view 1080x2340 give
            // width 1080 and height 2340 & ~15 = 2336.
            int width = Math.min(size.height, 1080) & ~15;
            // Before the view is measured, the preview's width rounded down to 16 is used.
            int height = r.viewWidth > 0 ? Math.round((float) width * r.viewHeight / r.viewWidth) & ~15 : size.width & ~15;
            r.encoderWidth = width;
            r.encoderHeight = height;

            audio.channel = AudioFormat.CHANNEL_IN_MONO;
            // When the recorder cannot be set up, the video is recorded without sound.
            boolean withAudio = audio.initRecord(audio.channel)
                    && audio.audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
            if (!withAudio) {
                audio.releaseRecord();
            }
            audio.codec = withAudio ? MediaEncoder.createAudioCodec(1) : null;
            r.surface = r.muxer.start(path, width, height, r.orientation, audio.codec);
            r.createEncoderSurface();
            if (withAudio) {
                audio.recording = true;
                audio.thread = new Thread(audio, "AudioCapture");
                // Holding startLock across start() and wait() means a notify from the new thread,
                // which needs the same lock, cannot come before this wait.
                synchronized (audio.startLock) {
                    audio.thread.start();
                    try {
                        audio.startLock.wait();
                    } catch (InterruptedException e) {
                        Log.w("CamRenderer", "audio start interrupted", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CamRenderer", "Cannot start recording", e);
            r.releaseEncoderSurface();
            audio.releaseRecord();
            // The codec is released here only if the muxer has not taken it, so it is not released
            // twice.
            if (audio.codec != null && r.muxer.audioCodec != audio.codec) {
                audio.codec.release();
            }
            audio.codec = null;
            r.muxer.release();
            r.mode = 0;
            r.outputPath = null;
            new File(path).delete();
            activity.handler.post(new CaptureTask(r, 2, path, landscape));
            return;
        }
        // The timeout is the 3-minute limit plus one minute, so the lock lapses even if the
        // recording never finishes.
        r.wakeLock.acquire(CamRenderer.MAX_RECORDING_MS + 60000L);
        // Taken after the setup, so setup time is not part of the video's timeline.
        r.startTime = System.currentTimeMillis();
        r.elapsedMs = 0;
        // Set last, so onDrawFrame starts recording only once everything is in place.
        r.state = 4;
    }
}
