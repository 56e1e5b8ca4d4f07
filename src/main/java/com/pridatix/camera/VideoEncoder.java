/*
 * Re-encodes a trimmed video across three threads that share this one instance's fields. The
 * decode thread feeds video samples to the decoder and queues audio samples in pending, ending the
 * queue with an index -1 marker. The render thread takes each decoded frame from imageReader,
 * draws it through the engine into the EGL surface on the encoder's input surface, and then ends
 * the encoder's input. MuxerTask is the encode task. The caller must run createEncoder (which sets
 * the output size) and setupEncoderSurface, and must set startSignal before starting the threads.
 * cancel joins the threads, releases everything and returns state to 0.
 */
package com.pridatix.camera;

import android.content.Context;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

/**
 * The editor's save: a decode thread feeds the trimmed source video to the decoder, a render
 * thread draws each decoded frame through the engine into the encoder's input surface, and an
 * encode thread (MuxerTask) muxes the encoded video with the source audio samples. There is one
 * instance per process, so a re-created VideoActivity finds a save that is still running.
 */
public final class VideoEncoder {
    /**
     * Created lazily by getInstance and never replaced, so every activity in the process sees the
     * same save.
     */
    private static VideoEncoder instance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized VideoEncoder getInstance() {
        if (instance == null) {
            instance = new VideoEncoder();
        }
        return instance;
    }

    /**
     * Set to null by cancel, so after a cancel the render thread has no context until a caller
     * sets it again.
     */
    public Context context;
    // 0 idle, 1 opened, 2 threads running, 3 finished (set by MuxerTask), 4 copying the output
    // into the gallery (VideoLoadTask 1)
    public volatile int state;
    // The result code: 0 ok, -2 failed
    public volatile int resultCode;
    /**
     * Set to null by cancel.
     */
    public String outputPath;
    // Trim range in ms
    public long startTs;
    /**
     * Compared against sample times in microseconds after multiplying by 1000: for example, 5000
     * ms becomes 5,000,000 µs.
     */
    public long endTs;

    /**
     * Must have both the video track and any audio tracks to be muxed selected; decode reads every
     * sample it returns.
     */
    public MediaExtractor extractor;
    /**
     * -1 means no video track is chosen; decode compares each sample's track against this value.
     */
    public int videoTrack = -1;
    public MediaFormat videoFormat;
    // Passed to the muxer unchanged as the second track
    public MediaFormat audioFormat;
    /**
     * Source frame size as decoded. createEncoder and the engine's preview both start from these
     * values.
     */
    public int width;
    public int height;
    /**
     * Degrees. Only 90 and 270 swap the output size in createEncoder.
     */
    public int rotation;
    /**
     * Used both in the encoder's rate argument and, rounded, as the encoder's frame rate.
     */
    public float frameRate;

    // The video encoder
    public MediaCodec codec;
    /**
     * The surface the EGL window surface draws into. cancel releases it after the codec.
     */
    public Surface inputSurface;
    /**
     * Receives the decoder's rendered frames; nextImage polls it from the render thread.
     */
    public ImageReader imageReader;
    /**
     * Only cleared by cancel, not released, because the ImageReader closed just before owns it.
     */
    public Surface decoderSurface;
    public MediaCodec decoder;

    /**
     * Volatile because copyDone may read it on a different thread from the one that sets it. A
     * re-created editor replaces it here.
     */
    public volatile VideoActivity activity;
    /**
     * Checked by all three loops and by nextImage. Once cancel sets it, each thread leaves at its
     * next check.
     */
    public volatile boolean cancelled;
    // While set, the mux loop idles
    public volatile boolean restoring;
    /**
     * decode and render each release one permit as their first step, so whoever acquires them
     * knows both threads have started.
     */
    public Semaphore startSignal;

    // Audio samples for the muxer, ended by a holder with a negative index
    public final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
    /**
     * Source of the CodecBuffer holders that carry audio samples and the end marker through
     * pending.
     */
    public final ResourceHolder bufferPool = new ResourceHolder();

    /**
     * Built once in the constructor, so every new thread of a save reuses the same Runnable
     * objects.
     */
    public final Runnable decodeTask;
    public final Runnable renderTask;
    public final Runnable encodeTask;
    public Thread decodeThread;
    public Thread renderThread;
    public Thread encodeThread;

    // Encoder output size, upright
    private int outWidth;
    /**
     * Set only when createEncoder succeeds. render hands these values to engine.surface, so
     * createEncoder must run first.
     */
    private int outHeight;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    /**
     * All three EGL handles are created by setupEncoderSurface, used by the render thread, and
     * destroyed by cancel.
     */
    private EGLSurface eglSurface;

    private VideoEncoder() {
        decodeTask = this::decode;
        renderTask = this::render;
        // MuxerTask's first argument is passed as 2 and used as it stands.
        encodeTask = new MuxerTask(2, this);
    }

    /**
     * Returns a configured, not started video encoder of the given height (0 keeps the source
     * size), or null when the type cannot be created or configured.
     */
    public MediaCodec createEncoder(String mime, int outHeight) {
        int w = width;
        int h = height;
        // Scaling happens only for a positive height that differs from the source. For example,
        // 1280x720 scaled to 480 gives 1280*480/720/2 = 426.67, which rounds to 427 and is doubled
        // to 854, so the output is 854x480.
        if (outHeight > 0 && outHeight != height) {
            // Keep the aspect ratio; codecs want even sizes.
            w = Math.round(width * (float) outHeight / height / 2f) * 2;
            h = outHeight;
        }
        // Frames are rendered upright, so a rotated source gives a rotated output size.
        if (rotation == 90 || rotation == 270) {
            // For example, a 1920x1080 source at rotation 90 gives a 1080x1920 output, the same
            // shape as the frames the engine draws.
            int t = w;
            w = h;
            h = t;
        }
        MediaCodec encoder;
        try {
            // The fourth argument grows with the pixel rate: 1280x720 at 30 fps gives
            // 1280*720*30*0.2 = 5,529,600. Any exception from creating or configuring the codec
            // ends in null.
            encoder = MediaEncoder.createSurfaceEncoder(mime, w, h, (int) (w * h * frameRate * 0.2f), Math.round(frameRate));
        } catch (Exception e) {
            Log.e("VideoEncoder", "createEncoder " + mime + " " + w + "x" + h, e);
            return null;
        }
        // The output size is stored only after the codec exists, so a failed call leaves the
        // previous size in place.
        outWidth = w;
        outHeight = h;
        return encoder;
    }

    /**
     * Creates the EGL display, context and window surface that the render thread draws into.
     */
    public void setupEncoderSurface(Surface surface) {
        // Runs on the caller's thread. The render thread later makes the context current with
        // eglMakeCurrent.
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder's input
        // surface. The other attributes request 8-bit RGBA and ES 2.
        int[] attribs = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is kept. The count result is not checked.
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // The window surface wraps the encoder's input surface, so every eglSwapBuffers in render
        // submits one frame to the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
    }

    /**
     * Stops the threads and releases everything; the encoder is idle (state 0) afterwards. Safe to
     * call in any state and more than once.
     */
    public synchronized void cancel() {
        // The flag is set before joining so that every loop can see it and exit; otherwise the
        // joins would wait for the loops to finish on their own.
        cancelled = true;
        // When cancel runs on one of the worker threads, that thread is skipped, because joining
        // itself would block forever.
        Thread current = Thread.currentThread();
        for (Thread thread : new Thread[] {decodeThread, renderThread, encodeThread}) {
            if (thread != null && thread != current) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Log.e("VideoEncoder", "cancel: join", e);
                }
            }
        }
        // The threads are cleared only after the joins, so the codecs, surfaces and EGL objects
        // below are released when no thread can still be using them.
        decodeThread = null;
        renderThread = null;
        encodeThread = null;
        // The decoder goes before the encoder because the render thread reads the first and feeds
        // the second.
        decoder = MediaEncoder.releaseCodec(decoder);
        codec = MediaEncoder.releaseCodec(codec);
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is detached before it is destroyed. eglReleaseThread then drops the
            // calling thread's EGL state, and eglTerminate closes the display.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != null) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // Cleared without a release call because closing imageReader above already covers the
        // surface it provides.
        decoderSurface = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        // Left-over audio holders and the end marker are dropped, so the next save's muxer does
        // not read a previous save's samples.
        pending.clear();
        bufferPool.clear();
        videoFormat = null;
        audioFormat = null;
        outputPath = null;
        context = null;
        activity = null;
        startSignal = null;
        // Set last, so state 0 is seen only once every resource above has been freed.
        state = 0;
    }

    /**
     * The gallery copy's result goes to the editor holding the save now, which may be one
     * re-created in its place. After a cancel (state 0) it is dropped.
     */
    public void copyDone(Uri uri) {
        // The editor is read before cancel, because cancel sets activity to null.
        VideoActivity editor = activity;
        // Only state 4, the gallery copy, delivers a result. After a cancel (state 0) the uri is
        // dropped, and a second call is dropped too, since the first call's cancel resets state to
        // 0.
        if (state != 4) {
            return;
        }
        // The encoder is reset before the editor hears the result, so saveDone can start a new
        // save on an idle instance.
        cancel();
        if (editor != null) {
            editor.saveDone(uri);
        }
    }

    /**
     * DecodeThread: queues the video samples up to the trim end to the decoder and the audio
     * samples of the trim range (rebased to 0) to the muxer queue.
     */
    private void decode() {
        // The permit is released before any work starts, so the starter waits only for the threads
        // to begin and never for the decode to finish.
        startSignal.release();
        // The trim range is converted from milliseconds to extractor microseconds: startTs 2000
        // gives 2,000,000 µs.
        long startUs = startTs * 1000L;
        long endUs = endTs * 1000L;
        // A 1 MiB direct buffer reused for every audio sample. Each sample is copied into its own
        // pooled holder before the next read.
        ByteBuffer sample = ByteBuffer.allocateDirect(1048576);
        try {
            while (!cancelled) {
                int track = extractor.getSampleTrackIndex();
                long pts = extractor.getSampleTime();
                // A track below 0 means the extractor has no more samples. Because samples arrive
                // in time order, the first sample past the trim end from any track also ends the
                // input. Either way the decoder gets an end-of-stream buffer.
                if (track < 0 || pts > endUs) {
                    int index = -1;
                    // Waits, 10 ms per try, for a free input buffer until one frees up or the save
                    // is cancelled. Without this end-of-stream buffer the render loop would never
                    // see the decoder finish.
                    while (!cancelled && index < 0) {
                        index = decoder.dequeueInputBuffer(10000L);
                    }
                    if (index >= 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    break;
                }
                // Video samples before the trim start are still decoded, because later frames
                // depend on them. The render thread drops them by their times.
                if (track == videoTrack) {
                    int index = decoder.dequeueInputBuffer(10000L);
                    // No input buffer free yet: retry the same sample.
                    if (index < 0) {
                        continue;
                    }
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    // readSampleData returns -1 when there is no sample. Clamping it queues an
                    // empty buffer instead of passing a negative size.
                    decoder.queueInputBuffer(index, 0, Math.max(size, 0), pts, 0);
                } else if (pts >= startUs) {
                    // Audio samples before the trim start are skipped. The remaining ones are
                    // rebased: with startUs 2,000,000, a sample at 2,500,000 µs is muxed at
                    // 500,000 µs.
                    sample.clear();
                    int size = extractor.readSampleData(sample, 0);
                    if (size > 0) {
                        // The holder's index carries the source track, which keeps audio holders
                        // apart from the -1 end marker.
                        CodecBuffer buf = bufferPool.obtainBuffer(size);
                        buf.index = track;
                        buf.buffer.put(sample);
                        buf.info.set(0, size, pts - startUs, extractor.getSampleFlags());
                        pending.add(buf);
                    }
                }
                // The extractor advances only after a sample is used or skipped. When no input
                // buffer is free, the loop continues above without advancing, so the same video
                // sample is tried again.
                extractor.advance();
            }
        } catch (IllegalStateException e) {
            Log.e("VideoEncoder", "DecodeThread", e);
        } finally {
            // The mux thread waits for this end marker before it stops the muxer.
            CodecBuffer end = bufferPool.obtainBuffer(1);
            // Added in finally, so the marker is queued on every exit: end of input, cancel, or a
            // codec error.
            end.index = -1;
            pending.add(end);
        }
    }

    /**
     * RenderThread: draws each decoded frame of the trim range through the engine into the
     * encoder's surface, with times starting at 0, then ends the encoder's input.
     */
    private void render() {
        // As in decode, the permit only tells the starter this thread is running.
        startSignal.release();
        // The EGL context must be current on this thread before any engine GL call below.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        Engine engine = Engine.get(context);
        engine.context("");
        // The engine draws at the encoder's upright output size, while setPreview gets the source
        // size and its rotation, never front-facing.
        engine.surface(outWidth, outHeight);
        engine.setPreview(width, height, rotation, false);
        engine.setReady(true);
        long startUs = startTs * 1000L;
        long endUs = endTs * 1000L;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!cancelled) {
                // Polls every 10 ms. Format changes and other negative indexes are skipped, and
                // the loop ends only on end of stream, a frame past the trim end, or a cancel.
                int index = decoder.dequeueOutputBuffer(info, 10000L);
                if (index < 0) {
                    continue;
                }
                long pts = info.presentationTimeUs;
                boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // A frame is kept only if it has data, is not the end-of-stream buffer, and its
                // time lies inside [startUs, endUs], ends included.
                boolean keep = !eos && info.size > 0 && pts >= startUs && pts <= endUs;
                // Releasing with true renders the frame to the decoder's output surface, where
                // imageReader picks it up. Frames released with false are never drawn.
                decoder.releaseOutputBuffer(index, keep);
                if (keep) {
                    // When no image arrives within nextImage's wait, that frame is skipped and the
                    // loop goes on.
                    Image image = nextImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        // The planes are passed as Y, U, V. Only the U plane's row and pixel
                        // strides go to the engine, and the V plane uses the same ones.
                        engine.videoFrame(image.getWidth(), image.getHeight(),
                            planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(),
                            planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), pts);
                        // The image goes back to the reader before drawing, so the reader's image
                        // queue does not fill up while the engine draws.
                        image.close();
                        engine.draw();
                        // The presentation time is in nanoseconds and rebased to the trim start: a
                        // frame at 2,500,000 µs with startUs 2,000,000 is stamped 500,000,000 ns.
                        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, (pts - startUs) * 1000L);
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                }
                if (eos || pts > endUs) {
                    // Ending the encoder's input lets the encoder flush its last frames and signal
                    // end of stream to the mux side.
                    codec.signalEndOfInputStream();
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Log.e("VideoEncoder", "RenderThread", e);
        } finally {
            // The context is detached from this thread on every exit, so cancel can destroy it
            // from another thread.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /**
     * Waits up to a second for the frame just released to the reader.
     */
    private Image nextImage() {
        // At most 100 tries 10 ms apart, about one second. A cancel ends the wait early.
        for (int i = 0; i < 100 && !cancelled; i++) {
            // acquireNextImage returns null while no new frame has reached the reader.
            Image image = imageReader.acquireNextImage();
            if (image != null) {
                return image;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt gives up on this frame at once, with no retry.
                return null;
            }
        }
        Log.w("VideoEncoder", "RenderThread: no frame from the decoder");
        return null;
    }
}
