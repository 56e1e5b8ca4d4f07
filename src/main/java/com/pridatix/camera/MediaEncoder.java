/*
 * Records an MP4 from a surface-fed H.264 encoder and an optional AAC encoder. start configures
 * the video codec and muxer, launches the muxer thread and returns the surface to draw into. run
 * loops drain over both codecs; the first output format of each registers a track, and the muxer
 * starts once every expected track exists. Samples that come before that are copied into pooled
 * CodecBuffers and flushed at the start. stop signals end of stream and joins the thread. release
 * frees everything and may run at any point. The AudioCapture must stop feeding audio before stop
 * is called.
 */
package com.pridatix.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The camera screen's video recorder: an H.264 encoder fed through its input surface, the AAC
 * encoder of the AudioCapture, and a MediaMuxer writing both to one MP4 file. Its own muxer thread
 * drains both encoders. The muxer starts once it has both tracks; samples that come earlier are
 * held as CodecBuffers from a pool and written then.
 */
public final class MediaEncoder implements Runnable {
    /** Guards the track registration and the muxer start. */
    public Object stateLock;
    /** start() waits on it until the muxer thread runs. */
    public Object startLock;
    /** 1 while recording, else 0. */
    public int mode;

    public String outputPath;
    public MediaCodec codec;
    public Surface inputSurface;
    public MediaCodec audioCodec;
    public MediaMuxer muxer;
    public Thread thread;
    public volatile boolean cancelled;
    /**
     * Stays -1 until that encoder reports its output format.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;
    public boolean muxerStarted;
    /**
     * Set by the first sample written, direct or pending. The file is finished only when it is
     * true.
     */
    public boolean wroteSamples;
    /** Set by the muxer thread when the file was finished. */
    public volatile boolean finished;
    /**
     * Written and read only on the muxer thread, through drain, addTrack and writeSample.
     */
    public final ConcurrentLinkedQueue<CodecBuffer> pending = new ConcurrentLinkedQueue<>();
    public final ResourceHolder bufferPool = new ResourceHolder();

    /**
     * An AAC-LC encoder for 44.1 kHz 16-bit PCM with channelCount channels, configured and started.
     */
    public static MediaCodec createAudioCodec(int channelCount) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 64 kbit/s per channel: mono gives 64000 and stereo 128000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channelCount);
        MediaCodec audio = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audio.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audio.start();
        return audio;
    }

    /**
     * A configured, not started encoder of type mime that takes its frames from an input surface,
     * with a key frame every second. One that cannot be configured is released.
     */
    static MediaCodec createSurfaceEncoder(String mime, int width, int height, int bitRate, int frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The interval is in seconds, so one key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(mime);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            // Releasing here means a failed configure leaves no codec behind for the caller to
            // free.
            encoder.release();
            throw e;
        }
        return encoder;
    }

    /**
     * Starts a width x height, 30 fps H.264 encoder, the muxer on path (with the orientation hint)
     * and the muxer thread. audio is the started audio encoder, or null for a silent video.
     * Returns the surface to draw the frames into.
     */
    public Surface start(String path, int width, int height, int orientationHint, MediaCodec audio) throws IOException {
        // Releasing first ends any earlier session, joining its thread, before the fields are
        // reused.
        release();
        outputPath = path;
        audioCodec = audio;
        // Bit rate is six bits per pixel per second: 1280x720 gives 5,529,600 bit/s and 1920x1080
        // gives 12,441,600 bit/s.
        codec = createSurfaceEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, width, height, width * height * 6, 30);
        // MediaCodec allows createInputSurface only between configure and start, hence this order.
        inputSurface = codec.createInputSurface();
        codec.start();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Zero is the muxer's default, so only a real rotation is set, and it has to be set before
        // the muxer starts.
        if (orientationHint != 0) {
            muxer.setOrientationHint(orientationHint);
        }
        videoTrack = -1;
        audioTrack = -1;
        muxerStarted = false;
        wroteSamples = false;
        finished = false;
        cancelled = false;
        mode = 1;
        thread = new Thread(this, "MediaEncoder");
        // The lock is held while the thread starts. The thread's notify in run needs the same
        // lock, which it gets only once wait releases it, so the notify cannot come before the
        // wait and be lost.
        synchronized (startLock) {
            thread.start();
            try {
                startLock.wait();
            } catch (InterruptedException e) {
                Log.w("MediaEncoder", "start interrupted", e);
            }
        }
        return inputSurface;
    }

    /**
     * Ends the video stream and waits for the muxer thread to write both ends of stream (the
     * AudioCapture must have been stopped first), then releases everything. Returns whether the
     * file was finished. Does nothing unless recording.
     */
    public boolean stop() {
        if (mode != 1) {
            return false;
        }
        try {
            // This makes the video encoder emit its end-of-stream buffer, which ends the video
            // side of the drain loop.
            codec.signalEndOfInputStream();
        } catch (Exception e) {
            Log.e("MediaEncoder", "signalEndOfInputStream", e);
            cancelled = true;
        }
        try {
            // Waits up to 3000 ms for both ends of stream. If the thread is still running,
            // cancelled makes it leave the loop at its next check, and the join then waits without
            // a limit.
            thread.join(3000L);
            if (thread.isAlive()) {
                Log.e("MediaEncoder", "No end of stream, stopping");
                cancelled = true;
                thread.join();
            }
        } catch (InterruptedException e) {
            Log.w("MediaEncoder", "join interrupted", e);
        }
        thread = null;
        // Read before release, because release resets the encoder's state.
        boolean done = finished;
        release();
        return done;
    }

    /**
     * Releases the encoders, the input surface and the muxer and empties the pending queue. Safe
     * to call when nothing was started and to call twice.
     */
    public void release() {
        if (thread != null) {
            // A running thread is cancelled and joined first, so the codecs and muxer are not
            // released while it still uses them.
            cancelled = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.w("MediaEncoder", "join interrupted", e);
            }
            thread = null;
        }
        codec = releaseCodec(codec);
        audioCodec = releaseCodec(audioCodec);
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Log.w("MediaEncoder", "muxer release", e);
            }
            muxer = null;
        }
        CodecBuffer buf;
        // Samples that never reached the muxer go back to the pool.
        while ((buf = pending.poll()) != null) {
            bufferPool.releaseBuffer(buf);
        }
        mode = 0;
    }

    /**
     * Stops and releases c, if any; a codec that cannot be stopped (never started) is still
     * released. Returns null, for clearing the caller's field.
     */
    static MediaCodec releaseCodec(MediaCodec c) {
        if (c != null) {
            try {
                c.stop();
            } catch (Exception e) {
                Log.w("MediaEncoder", "codec stop", e);
            }
            c.release();
        }
        return null;
    }

    /**
     * The muxer thread: drains the video and audio encoders until both have ended, then finishes
     * the file.
     */
    @Override
    public void run() {
        synchronized (startLock) {
            startLock.notify();
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean videoDone = false;
        // With no audio codec, audio counts as done from the start, so only the video end of
        // stream is awaited.
        boolean audioDone = audioCodec == null;
        try {
            // Each drain blocks at most 10 ms, so one pass over both codecs takes at most about 20
            // ms. That bounds how late a cancel is noticed.
            while (!(videoDone && audioDone) && !cancelled) {
                if (!videoDone) {
                    videoDone = drain(codec, info, false);
                }
                if (!audioDone) {
                    audioDone = drain(audioCodec, info, true);
                }
            }
            // A cancelled run, or one where the muxer never started or no sample was written,
            // leaves finished false, so stop reports an unfinished file.
            if (muxerStarted && wroteSamples && !cancelled) {
                muxer.stop();
                finished = true;
            }
        } catch (Exception e) {
            Log.e("MediaEncoder", "mux", e);
        }
        try {
            // The thread releases the muxer itself on every exit path, the exception path
            // included.
            muxer.release();
        } catch (Exception e) {
            Log.w("MediaEncoder", "muxer release", e);
        }
        muxer = null;
    }

    /**
     * Takes one output buffer of c, if any, into the muxer. Returns true at its end of stream.
     */
    private boolean drain(MediaCodec c, MediaCodec.BufferInfo info, boolean audio) {
        // The timeout is 10000 microseconds. Any other negative index, such as try-again-later,
        // returns false, so the loop goes on to the other codec.
        int index = c.dequeueOutputBuffer(info, 10000L);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The format change comes once, before the first data buffer, and gives the track
            // format to register.
            addTrack(c.getOutputFormat(), audio);
            return false;
        }
        if (index < 0) {
            return false;
        }
        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Codec-config buffers are skipped because the track format already carries that data.
        // Empty buffers, such as a bare end of stream, are skipped as well.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
            ByteBuffer data = c.getOutputBuffer(index);
            // Narrows the buffer to this sample's bytes, the window the muxer or the pending copy
            // reads.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            writeSample(audio, data, info);
        }
        // Every dequeued buffer is returned to the codec, written or not, or the encoder would run
        // out of output buffers.
        c.releaseOutputBuffer(index, false);
        return end;
    }

    private void addTrack(MediaFormat format, boolean audio) {
        synchronized (stateLock) {
            int track = muxer.addTrack(format);
            if (audio) {
                audioTrack = track;
            } else {
                videoTrack = track;
            }
            // Example: with an audio codec present, video registering first leaves the muxer
            // stopped; when audio registers, both tracks are at least 0 and the muxer starts.
            // Without audio, video alone starts it.
            if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
                muxer.start();
                muxerStarted = true;
                // Runs on the muxer thread right after the start, so held samples are written in
                // arrival order before any new ones.
                writePendingSamples();
            }
        }
    }

    private void writeSample(boolean audio, ByteBuffer data, MediaCodec.BufferInfo info) {
        synchronized (stateLock) {
            if (muxerStarted) {
                muxer.writeSampleData(audio ? audioTrack : videoTrack, data, info);
                wroteSamples = true;
                return;
            }
        }
        // Held until the muxer starts; index tells the track (1 audio, 0 video).
        CodecBuffer buf = bufferPool.obtainBuffer(info.size);
        buf.buffer.put(data);
        buf.index = audio ? 1 : 0;
        // Offset 0 because the copy starts at the beginning of the pooled buffer.
        buf.info.set(0, info.size, info.presentationTimeUs, info.flags);
        pending.add(buf);
    }

    private void writePendingSamples() {
        CodecBuffer buf;
        while ((buf = pending.poll()) != null) {
            // flip sets the limit to the bytes put and the position back to 0, so the muxer reads
            // exactly that sample.
            buf.buffer.flip();
            muxer.writeSampleData(buf.index == 1 ? audioTrack : videoTrack, buf.buffer, buf.info);
            bufferPool.releaseBuffer(buf);
            wroteSamples = true;
        }
    }
}
