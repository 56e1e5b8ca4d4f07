/*
 * Runs one of two stages of an audio re-encoding pipeline over a shared AudioProcessor, chosen by
 * mode. Mode 0 takes PCM from the decoder, applies the engine's pitch transform to each
 * 1024-sample frame, queues the result into the encoder, and finishes by sending end-of-stream to
 * the encoder. Any other mode writes encoder output to an MPEG-4 MediaMuxer and interleaves
 * buffers from pendingBuffers into a second track; it creates the muxer only when the encoder
 * reports its output format. Both stages release the ready semaphore on start and return once
 * stopped is set.
 */
package com.pridatix.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class AudioPipelineTask implements Runnable {
    public final int mode;
    public final AudioProcessor processor;

    public AudioPipelineTask(AudioProcessor audioProcessor, int i) {
        mode = i;
        this.processor = audioProcessor;
    }

    // Writes queued samples to the muxer; returns false once the end marker is reached.
    public boolean drainMuxer(MediaMuxer muxer, int trackIndex) {
        // An empty queue returns true because more buffers may still arrive. A buffer with a
        // negative index is the end marker: it returns false and does not go back to the pool.
        while (true) {
            AudioProcessor p = processor;
            CodecBuffer codecBuffer = (CodecBuffer) p.pendingBuffers.poll();
            if (codecBuffer != null) {
                ByteBuffer buffer = codecBuffer.buffer;
                if (codecBuffer.index >= 0) {
                    // The flip expects the producer to have left position at the end of the data,
                    // making 0 to that end the range the muxer writes.
                    buffer.flip();
                    MediaCodec.BufferInfo info = codecBuffer.info;
                    muxer.writeSampleData(trackIndex, buffer, info);
                    // release
                    p.bufferPool.releaseBuffer(codecBuffer);
                } else {
                    break;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Decoder output -> audio effect -> encoder input.
                this.processor.ready.release();
                MediaCodec.BufferInfo dec2encInfo = new MediaCodec.BufferInfo();
                // One frame is 1024 shorts, and each decoder output must hold whole frames. For
                // example, 4096 bytes is 2048 samples, or two frames; anything else throws and
                // ends this thread.
                short[] frame = new short[1024];
                ByteBuffer dec2encBuffer = null;
                while (true) {
                    AudioProcessor p0 = this.processor;
                    if (p0.stopped) {
                        return;
                    }
                    int index = p0.decoder.dequeueOutputBuffer(dec2encInfo, 10000L);
                    if (index >= 0) {
                        int flags = dec2encInfo.flags;
                        if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Codec config buffers are released without ever reaching the encoder.
                            p0.decoder.releaseOutputBuffer(index, false);
                        } else if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            // process buffer pcm
                            ByteBuffer outputBuffer = p0.decoder.getOutputBuffer(index);
                            ShortBuffer shortBuffer = outputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                            int remaining = shortBuffer.remaining();
                            if (remaining % 1024 != 0) {
                                throw new RuntimeException("Decoded sample count is not multiple of frame size");
                            } else {
                                // The staging buffer only grows: it is reallocated when a decoder
                                // output is larger, and reused otherwise.
                                if (dec2encBuffer == null || dec2encBuffer.capacity() < outputBuffer.capacity()) {
                                    dec2encBuffer = ByteBuffer.allocateDirect(outputBuffer.capacity());
                                }
                                dec2encBuffer.clear();
                                ByteBuffer byteBuffer = dec2encBuffer.order(ByteOrder.nativeOrder());
                                ShortBuffer outSamples = byteBuffer.asShortBuffer();
                                for (int i = 0; i < remaining; i += 1024) {
                                    shortBuffer.get(frame, 0, frame.length);
                                    // A pitch of exactly 1.0 passes samples through untouched.
                                    if (p0.pitch != 1.0f) {
                                        // pitch is volatile and read once per frame, so a change
                                        // made from another thread applies from the next frame on.
                                        p0.engine.audioFxTransform(p0.pitch, frame);
                                    }
                                    outSamples.put(frame);
                                }
                                outSamples.flip();
                                // The short view advances apart from the byte buffer, so the byte
                                // limit is set to twice the shorts written; 2048 samples give 4096
                                // bytes.
                                dec2encBuffer.limit(2 * outSamples.limit());
                                // Retries every 10 ms until the encoder takes the data or stopped
                                // is set. Either way, the decoder buffer is released afterwards.
                                while (true) {
                                    if (p0.stopped) {
                                        break;
                                    }
                                    long presentationTimeUs = dec2encInfo.presentationTimeUs;
                                    int byteCount = dec2encBuffer.remaining();
                                    int inputIndex = p0.encoder.dequeueInputBuffer(10000L);
                                    if (inputIndex >= 0) {
                                        ByteBuffer inputBuffer = p0.encoder.getInputBuffer(inputIndex);
                                        // All frames of one decoder output must fit a single
                                        // encoder input buffer, since the data is never split.
                                        if (inputBuffer.capacity() >= byteCount) {
                                            inputBuffer.put(dec2encBuffer);
                                            // The decoder's presentation time is passed through
                                            // unchanged.
                                            p0.encoder.queueInputBuffer(inputIndex, 0, byteCount, presentationTimeUs, 0);
                                            break;
                                        } else {
                                            throw new RuntimeException("Samples do not fit into encoder's input buffer");
                                        }
                                    }
                                }
                                p0.decoder.releaseOutputBuffer(index, false);
                            }
                        } else {
                            p0.decoder.releaseOutputBuffer(index, false);
                            // Blocks until the encoder has an input buffer, and then this stage
                            // ends. The muxing stage later sees this end-of-stream.
                            AudioProcessor.sendEndOfStream(p0.encoder);
                            break;
                        }
                    }
                }

                return;
            default:
                // Encoder output -> muxer.
                this.processor.ready.release();
                MediaCodec.BufferInfo enc2muxInfo = new MediaCodec.BufferInfo();
                // flushed turns true once drainMuxer consumes the end marker. mAdded records that
                // at least one encoded sample was written, and it gates muxer.stop below.
                boolean flushed = false;
                boolean mAdded = false;
                int videoTrackIndex = -1;
                int muxerTrack = -1;
                MediaMuxer muxer = null;
                muxLoop:
                while (!(processor).stopped) {
                    int encOutputIndex;
                    try {
                        // A codec that throws here ends muxing, but the cleanup after the loop
                        // still runs.
                        encOutputIndex = (processor).encoder.dequeueOutputBuffer(enc2muxInfo, 10000L);
                    } catch (IllegalStateException e) {
                        Log.e("AudioProcessor/Mux", "Encode.dequeueOutputBuffer", e);
                        break;
                    }
                    if (encOutputIndex >= 0) {
                        int flags = enc2muxInfo.flags;
                        if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            (processor).encoder.releaseOutputBuffer(encOutputIndex, false);
                        } else if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            (processor).encoder.releaseOutputBuffer(encOutputIndex, false);
                            break;
                        } else {
                            // Until the end marker is seen, queued buffers are drained to
                            // videoTrackIndex before each encoded sample.
                            if (!flushed) {
                                flushed = !drainMuxer(muxer, videoTrackIndex);
                            }
                            // sample is available
                            long presentationTime = enc2muxInfo.presentationTimeUs;
                            // Written to the encoder's track. Each sample also posts a
                            // ProgressUpdater with its presentation time while an activity is
                            // attached.
                            muxer.writeSampleData(muxerTrack, (processor).encoder.getOutputBuffer(encOutputIndex), enc2muxInfo);
                            // progress
                            SavedVideoActivity activity = (processor).activity;
                            if (activity != null) {
                                activity.handler.post(new ProgressUpdater(presentationTime, activity, 1));
                            }
                            (processor).encoder.releaseOutputBuffer(encOutputIndex, false);
                            mAdded = true;
                        }
                    } else if (encOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Any other negative index also just loops again and rechecks stopped.
                        continue;
                    } else if (encOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Subsequent data will conform to new format.
                        MediaFormat enc2MuxFormat = (processor).encoder.getOutputFormat();
                        try {
                            // output path
                            muxer = new MediaMuxer((processor).outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        } catch (IOException e) {
                            Log.e("AudioProcessor/Mux", "Unable to create MediaMuxer " + e);
                            break;
                        }
                        int orientationHint = (processor).orientation;
                        if (orientationHint != 0) {
                            // Applied only when nonzero, and before start, as MediaMuxer requires.
                            muxer.setOrientationHint(orientationHint);
                        }
                        // videoFormat's track becomes videoTrackIndex and the encoder format's
                        // becomes muxerTrack. start() runs only after both are added.
                        ArrayList formats = new ArrayList();
                        formats.add(processor.videoFormat);
                        formats.add(enc2MuxFormat);
                        int i = 0;
                        while (true) {
                            if (i >= formats.size()) {
                                muxer.start();
                                break;
                            }
                            int isVideo = i == 0 ? 1 : 0;
                            MediaFormat format = (MediaFormat) formats.get(i);
                            int track;
                            try {
                                track = muxer.addTrack(format);
                            } catch (IllegalStateException e) {
                                Log.e("AudioProcessor/Mux", "Muxer.addTrack", e);
                                track = -1;
                            }
                            if (track < 0) {
                                Log.e("AudioProcessor/Mux", "Muxer did not accept media: " + format.getString("mime"));
                                // A rejected track releases the muxer and leaves the outer loop.
                                // With muxer null, cleanup goes straight to posting PlayerTask.
                                muxer.release();
                                muxer = null;
                                break muxLoop;
                            } else {
                                if (isVideo != 0) {
                                    videoTrackIndex = track;
                                } else {
                                    muxerTrack = track;
                                }
                                i++;
                            }
                        }
                    }
                }
                if (muxer != null) {
                    // Keeps draining every 10 ms until the end marker arrives, so this waits on
                    // whoever fills pendingBuffers. An interrupted sleep is ignored.
                    while (!flushed) {
                        boolean pending = drainMuxer(muxer, videoTrackIndex);
                        flushed = !pending;
                        if (pending) {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (mAdded) {
                        try {
                            // Runs only if an audio sample was written. A failure is logged, and
                            // release still follows.
                            muxer.stop();
                        } catch(Exception e) {
                            Log.e("AudioProcessor/Mux", "MediaMuxer.stop", e);
                        }
                    }
                    muxer.release();
                }

                SavedVideoActivity activity = (processor).activity;
                if (activity != null) {
                    // Posted after every break from the loop, including muxer creation and track
                    // failures.
                    activity.handler.post(new PlayerTask(activity, 1));
                }
        }
    }
}
