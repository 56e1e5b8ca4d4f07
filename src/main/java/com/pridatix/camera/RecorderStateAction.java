/*
 * Applies one recorder state change chosen by action. Action 0 tears down audio capture and the
 * muxer and resets the CamRenderer to state 0. Action 1 moves state 0 to 1. Any other value asks a
 * mode-1 recording in state 4 to stop.
 */
package com.pridatix.camera;

import java.io.File;

/**
 * Runs a state change of the CamRenderer.
 */
public final class RecorderStateAction implements Runnable {
    public final CamRenderer recorder;
    public final int action;

    public RecorderStateAction(CamRenderer recorder, int recorderAction) {
        action = recorderAction;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        switch (action) {
        case 0: { // release
            // A recording still encoding is stopped, and its partial output file is deleted before
            // the shared teardown.
            if (recorder.state == 4) { // encoding
                recorder.audioCapture.stopRecording();
                recorder.releaseEncoderSurface();
                recorder.muxer.stop();
                new File(recorder.outputPath).delete();
                recorder.outputPath = null;
            }

            AudioCapture capture = recorder.audioCapture;
            capture.releaseRecord();
            capture.channel = 0;

            recorder.muxer.release();
            recorder.elapsedMs = 0;
            recorder.frames = 0;
            recorder.state = 0;
            recorder.wakeLock.release();
            recorder.paused = true;
            break;
        }

        case 1: // prepare
            // Prepare is only valid from state 0; any other state throws.
            if (recorder.state != 0) {
                throw new RuntimeException("Wrong state " + recorder.state);
            }
            recorder.state = 1;
            break;

        default: // stop
            if (recorder.state == 4) {
                if (recorder.mode == 1) {
                    // The stop is only flagged here, for the encoding side to act on; other modes
                    // or states ignore it.
                    recorder.stopRequested = true;
                }
            }
            break;
        }
    }
}
