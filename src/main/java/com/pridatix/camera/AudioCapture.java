/*
 * Records 16-bit PCM from the microphone at 44100 Hz and pushes each chunk into a MediaCodec's
 * input buffers on a separate thread. initRecord creates the AudioRecord. Before run's thread
 * starts, codec, startLock and audioRecord must be set and recording must be true. run ends by
 * queuing an end-of-stream buffer once recording turns false. stopRecording clears that flag and
 * joins the thread, so the end-of-stream is queued before codec is dropped.
 */
package com.pridatix.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

public final class AudioCapture implements Runnable {
    public Object startLock;
    public Object stopLock;
    public volatile Thread thread;
    public volatile boolean recording;
    public int channel;
    public AudioRecord audioRecord;
    public MediaCodec codec;

    public final void stopRecording() {
        if (audioRecord != null) {
            synchronized (stopLock) {
                this.recording = false;
                try {
                    thread.join();
                } catch (InterruptedException exception) {
                    Log.w("AudioRecorder", "join interrupted", exception);
                }
                // Cleared only after join returns, because run still uses codec to queue its final
                // end-of-stream buffer.
                codec = null;
            }
        }
    }

    /**
     * Releases the AudioRecord, if any, and drops it.
     */
    public final void releaseRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public final boolean initRecord(int channel) {
        int minBufferSize = AudioRecord.getMinBufferSize(44100, channel, AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The buffer is ten times the platform minimum for these settings; a minimum of 3584
            // bytes gives 35840.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, channel, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10);
        } catch (IllegalArgumentException exception) {
            Log.e("AudioRecorder", "AudioRecorder", exception);
        }
        return (audioRecord != null);
    }

    @Override
    public final void run() { // capture
        synchronized(startLock) {
            // Wakes one thread waiting on startLock, signalling that run has begun.
            startLock.notify();
        }
        ByteBuffer[] input = codec.getInputBuffers();
        int capacity0 = input[0].capacity();
        ByteBuffer readBuffer = ByteBuffer.allocateDirect(capacity0);
        ByteBuffer silenceBuffer = ByteBuffer.allocateDirect(capacity0);
        // Setting position to capacity and then flipping gives position 0 and limit capacity0, so
        // every put offers capacity0 zero bytes.
        silenceBuffer.position(capacity0);
        silenceBuffer.flip();
        audioRecord.startRecording();
        long startTime = System.nanoTime();
        int primedCount = 0;
        audioRecord.startRecording();
        // The first buffer is stamped 0. Each later one gets the microseconds since startTime,
        // taken just after the previous queue, so 23,000,000 ns elapsed gives 23000.
        long timestampUs = 0L;
        while (recording) {
            // read bytes
            int read = audioRecord.read(readBuffer, capacity0);
            // A read of zero or an error code queues nothing; the loop just checks recording
            // again.
            if (read > 0) {
                int inputIndex;
                for (inputIndex = -1; inputIndex < 0; inputIndex = codec.dequeueInputBuffer(10000L)) {
                    // wait for a free input buffer
                }
                ByteBuffer inputBuffer = input[inputIndex];
                readBuffer.position(read);
                readBuffer.flip();
                inputBuffer.rewind();
                // the first few buffers are filled with silence
                if (primedCount < 4) {
                    // Priming copies the full capacity0 of silence, but the size queued below is
                    // still read. The rewind lets the same silence be put again.
                    inputBuffer.put(silenceBuffer);
                    silenceBuffer.rewind();
                    ++primedCount;
                } else {
                    inputBuffer.put(readBuffer);
                }
                codec.queueInputBuffer(inputIndex, 0, read, timestampUs, 0);
                long now = System.nanoTime();
                timestampUs = (now - startTime) / 1000L;
            }
        }

        audioRecord.stop();
        int eosIndex;
        for (eosIndex = -1; eosIndex < 0; eosIndex = codec.dequeueInputBuffer(10000L)) {
            // wait for a free input buffer
        }
        input[eosIndex].clear();
        // end of stream
        codec.queueInputBuffer(eosIndex, 0, 0, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
