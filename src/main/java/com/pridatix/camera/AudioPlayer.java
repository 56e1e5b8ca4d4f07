/*
 * Streams one media file's audio from a start time. A thread of its own reads compressed samples
 * with MediaExtractor, decodes them with MediaCodec, runs them through the engine's effect in
 * 1024-sample frames when pitch is not 1.0, and writes 16-bit PCM to a streaming AudioTrack. The
 * owning screen calls start() and stop() and shares only the volatile stopped and pitch fields
 * with that thread, so pitch may change while playing. Each decoded buffer posts its time to the
 * listener's handler, and end of stream posts a PlayerTask.
 */
package com.pridatix.camera;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Plays a video's sound track through the engine's audio effect, for the audio dialog of
 * SavedVideoActivity. It reports the position to the dialog and starts again at the end.
 */
public final class AudioPlayer implements Runnable {
    public Context context;
    public SavedVideoActivity listener;
    public Uri uri;
    /**
     * The effect factor (pitch/speed), 0.5 to 2.0; 1.0 plays the sound unchanged.
     */
    public volatile float pitch = 1.0f;

    /**
     * Read by the player thread at the top of each loop pass; stop() sets it and then waits for
     * that thread.
     */
    private volatile boolean stopped;
    private long startUs;
    private Thread thread;

    /**
     * Starts playing uri's audio track at startUs on a thread of its own.
     */
    public void start(Context context, SavedVideoActivity listener, Uri uri, long startUs) {
        this.context = context;
        this.listener = listener;
        this.uri = uri;
        this.startUs = startUs;
        // Reset before the thread starts, so a player that was stopped can run again.
        stopped = false;
        thread = new Thread(this, "AudioPlayer");
        thread.start();
    }

    /**
     * Stops playing and waits until everything is released.
     */
    public void stop() {
        stopped = true;
        // Skips the join when called from the player thread itself, which would otherwise wait on
        // itself forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e("AudioPlayer", "stop: join", e);
            }
        }
        thread = null;
    }

    @Override
    public void run() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        AudioTrack track = null;
        Engine engine = null;
        try {
            extractor.setDataSource(context, uri, null);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                // Takes the first track whose MIME type starts with audio and ignores the rest.
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    format = trackFormat;
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) {
                Log.e("AudioPlayer", "No audio track in " + uri);
                return;
            }
            // Seeking to the previous sync sample may start a little before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            engine = Engine.get(context);
            engine.audioFxBegin(1024, channels == 2 ? 2 : 0);

            // Any channel count other than two is played as mono.
            int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 8192), AudioTrack.MODE_STREAM);
            track.play();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            short[] frame = new short[1024];
            boolean inputDone = false;
            while (!stopped) {
                if (!inputDone) {
                    // The 10 ms timeouts keep the loop coming back to check stopped.
                    int in = decoder.dequeueInputBuffer(10000L);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged end of stream tells the decoder to drain.
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, 10000L);
                // Negative results, such as try-again or a format or buffer change, are skipped.
                if (out < 0) {
                    continue;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decoder.releaseOutputBuffer(out, false);
                    // Play again from the start.
                    listener.handler.post(new PlayerTask(listener, 0));
                    // Ends this thread; the listener handles the restart.
                    break;
                }
                ByteBuffer output = decoder.getOutputBuffer(out);
                output.position(info.offset);
                output.limit(info.offset + info.size);
                // Reads the decoded bytes as 16-bit samples in native byte order, to match the
                // track's ENCODING_PCM_16BIT.
                ShortBuffer samples = output.order(ByteOrder.nativeOrder()).asShortBuffer();
                // The samples are copied out so the codec buffer can be released before the write.
                short[] pcm = new short[samples.remaining()];
                samples.get(pcm);
                decoder.releaseOutputBuffer(out, false);
                // A factor of exactly 1.0 skips the engine entirely.
                if (pitch != 1.0f) {
                    // The effect works on frames of 1024 samples.
                    for (int i = 0; i < pcm.length; i += frame.length) {
                        int n = Math.min(frame.length, pcm.length - i);
                        Arrays.fill(frame, (short) 0);
                        System.arraycopy(pcm, i, frame, 0, n);
                        engine.audioFxTransform(pitch, frame);
                        System.arraycopy(frame, 0, pcm, i, n);
                    }
                }
                // In stream mode the write blocks, which paces the loop to playback speed.
                track.write(pcm, 0, pcm.length);
                // Posts the buffer's presentation time in microseconds for the position display.
                listener.handler.post(new ProgressUpdater(info.presentationTimeUs, listener, 0));
            }
        } catch (Exception e) {
            Log.e("AudioPlayer", "Unable to play " + uri, e);
        } finally {
            // stop() throws IllegalStateException on a track that is not playing; release still
            // runs after it.
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    // not playing
                }
                track.release();
            }
            // decoder may still be null here when setup failed early.
            MediaEncoder.releaseCodec(decoder);
            extractor.release();
            if (engine != null) {
                engine.audioFxEnd();
            }
        }
    }
}
