/*
 * Holds the state that the audio pipeline threads share: the source extractor, the decoder and
 * encoder, the output path and formats, the pitch factor, the stop flag, and the queue and pool of
 * buffers for the second muxer track.
 */
package com.pridatix.camera;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public final class AudioProcessor {
    public volatile float pitch;
    public MediaExtractor extractor;
    public String outputPath;
    public MediaFormat videoFormat;
    public MediaFormat audioFormat;
    public MediaCodec decoder;
    public MediaCodec encoder;
    public Thread demuxThread;
    public Thread audioThread;
    public Thread muxThread;
    public SavedVideoActivity activity;
    public Semaphore ready;
    public Engine engine;
    public boolean isSaving;
    public volatile boolean stopped;
    public int audioTrackIndex;
    public int channelCount;
    public ConcurrentLinkedQueue pendingBuffers = new ConcurrentLinkedQueue();
    public ResourceHolder bufferPool = new ResourceHolder();
    public int orientation;

    public static void sendEndOfStream(MediaCodec encoder) {
        // A timeout of -1 waits without limit for an input buffer, so the exception fires only if
        // a negative index still comes back. The empty buffer carries just the end-of-stream flag,
        // at time 0.
        int inputIndex = encoder.dequeueInputBuffer(-1L);
        if (inputIndex < 0) {
            throw new RuntimeException("putEos: unable to get an input buffer");
        }
        ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
        inputBuffer.clear();
        encoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
