/*
 * Callback through which the audio dialog reports which button closed it.
 */
package com.pridatix.camera;

/**
 * A screen that hosts PlaybackDialogFragment and takes its result: true for the check button
 * (save an edited copy), false for close.
 */
public interface AudioPlayerObserver {
    void onAudioDialogResult(boolean confirmed);
}
