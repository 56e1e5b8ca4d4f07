/*
 * Non-cancelable dialog fragment with close and confirm buttons, a pitch SeekBar and a position
 * SeekBar. Attaching requires the context to implement AudioPlayerObserver. Pitch moves are
 * applied live to the activity's audioPlayer. A position drag stops playback, and playback
 * restarts at the chosen point when the drag ends. Either button reports a result to the observer
 * and dismisses the dialog.
 */
package com.pridatix.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Pitch and position controls for audio playback. Results go to the observer, which the casts below
 * require to be a SavedVideoActivity.
 */
public class PlaybackDialogFragment extends DialogFragment implements android.view.View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {
    public Button confirmButton;
    public SeekBar pitchSeekBar;
    public AudioPlayerObserver observer;
    public SeekBar positionSeekBar;
    /**
     * Last position progress the user set. It is read only when a drag ends, so a drag with no
     * movement reuses the previous value.
     */
    public int pendingPosition = 0;
    public boolean tracking;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_check_dialog, container);
    }

    @Override
    public final void onDetach() {
        // Cleared on detach, so the fragment no longer refers to the activity.
        observer = null;
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Dimensions come back in pixels and are rounded. The window is sized here because the
        // dialog exists by this point; requireDialog throws otherwise.
        int width = Math.round(requireContext().getResources().getDimension(R.dimen.check_dialog_width));
        int height = Math.round(requireContext().getResources().getDimension(R.dimen.check_dialog_height));
        requireDialog().getWindow().setLayout(width, height);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Back presses and outside touches do not cancel, so a result normally comes from one of
        // the buttons.
        setCancelable(false);

        // close
        Button button = view.findViewById(R.id.button_close);
        button.setOnClickListener(this);
        // check
        confirmButton = view.findViewById(R.id.button_check);
        confirmButton.setOnClickListener(this);
        // pitch
        pitchSeekBar = this.setupSeekBar(view, R.id.seekbar_gain, 500);
        // position
        positionSeekBar = this.setupSeekBar(view, R.id.seekbar_position, 0);

    }

    public final SeekBar setupSeekBar(View view, int resourceId, int initialValue) {
        SeekBar seekBar = view.findViewById(resourceId);
        // tint the progress track
        int color = ContextCompat.getColor(requireContext(), R.color.scrubSeekbar);
        // mutate keeps the colour filter from reaching other SeekBars that share this drawable's
        // state.
        Drawable progress = seekBar.getProgressDrawable().mutate();
        progress.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        seekBar.setProgressDrawable(progress);

        seekBar.setProgress(initialValue);
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        observer.onAudioDialogResult(false);
    }

    @Override
    public final void onClick(View view) {
        boolean confirmed = false;
        // Any other clicked view, such as the close button, reports false.
        if (view == confirmButton) {
            confirmed = true;
        }
        observer.onAudioDialogResult(confirmed);
        dismiss();
    }

    // ---------------------------------------------

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float factor;
        // Only user changes act, so the setProgress calls in setupSeekBar trigger nothing.
        if (fromUser) {
            if (seekBar == pitchSeekBar) {
                // Pitch has changed, reflect this immediately.
                SavedVideoActivity playbackActivity = (SavedVideoActivity) observer;
                // Two linear halves meet at 500, where the pitch bar starts. Progress 0 gives 0.5,
                // 250 gives 0.75, 500 gives 1.0 and 1000 gives 2.0.
                if (progress >= 500) {
                    factor = (progress - 500) / 500.0f + 1.0f;
                } else {
                    factor = (progress / 1000.0f) + 0.5f;
                }
                if (playbackActivity.audioPlayer != null) {
                    playbackActivity.audioPlayer.pitch = factor;
                }
            } else if (seekBar == positionSeekBar) {
                pendingPosition = progress;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // We're scrubbing, pause playback.
        if (seekBar == positionSeekBar) {
            tracking = true;
            SavedVideoActivity playbackActivity = (SavedVideoActivity) observer;
            if (playbackActivity.audioPlayer != null) {
                // Playback stops as soon as a position drag begins.
                playbackActivity.audioPlayer.stop();
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // We're done scrubbing, restart playback.
        if (seekBar == positionSeekBar) {
            tracking = false;
            // Seek playback.
            SavedVideoActivity playbackActivity = (SavedVideoActivity) observer;
            // Progress is scaled as thousandths of durationUs: 250 with a durationUs of 8,000,000
            // gives 2,000,000.
            long value = (pendingPosition * playbackActivity.videoInfo.durationUs) / 1000L;
            if (playbackActivity.audioPlayer != null) {
                // The restart reuses the player's own context, listener and uri; only the start
                // position changes.
                playbackActivity.audioPlayer.stop();
                playbackActivity.audioPlayer.start(
                    playbackActivity.audioPlayer.context,
                    playbackActivity.audioPlayer.listener,
                    playbackActivity.audioPlayer.uri,
                    value);
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any other context throws ClassCastException, so the fragment cannot attach without an
        // observer.
        if (context instanceof AudioPlayerObserver) {
            // playback activity
            observer = (AudioPlayerObserver) context;
        } else {
            throw new ClassCastException("Activity must implement AudioPlayerDialog.Observer");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title bar; the dialog uses the CheckDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CheckDialog);
    }
}
