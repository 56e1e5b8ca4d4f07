/*
 * Shows a save's progress as a text line over a bar, and turns Cancel or Back into a call to the
 * hosting activity's Finishable.onFinished. The layout is built in onCreateView, where the bar's
 * range is set and this fragment becomes the Cancel button's listener. onStart then stops a touch
 * outside from closing the dialog. onDestroyView drops the view references. The activity must
 * implement Finishable, or both cancel paths throw ClassCastException.
 */
package com.pridatix.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The progress of a save: the text of argument "text" above a bar in thousandths, which
 * ProgressUpdater moves. Its Cancel button and Back stop the save through the activity's
 * Finishable.onFinished; a touch outside does nothing.
 */
public class SaveProgressDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; it is null outside
     * that span.
     */
    public View dialogView;
    /**
     * Whoever moves the bar must do it while the view exists, because this field is null before
     * onCreateView and after onDestroyView.
     */
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.dialog_save_progress, container, false);
        TextView text = dialogView.findViewById(R.id.save_progress_text);
        // requireArguments throws IllegalStateException when the fragment was shown without
        // arguments, so the caller must always supply a "text" string.
        text.setText(requireArguments().getString("text"));
        progressBar = dialogView.findViewById(R.id.save_progress_bar);
        // With a maximum of 1000, each unit is a thousandth of the save: a progress of 250 fills a
        // quarter of the bar, and 1000 fills it.
        progressBar.setMax(1000);
        dialogView.findViewById(R.id.save_progress_cancel).setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is set in onStart because requireDialog only returns the dialog once the
        // DialogFragment has created it. Back still cancels the dialog and reaches onCancel.
        requireDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Clearing both fields keeps the fragment from holding views of a destroyed layout across
        // a configuration change. They stay null until the next onCreateView.
        dialogView = null;
        progressBar = null;
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs on Back, the only cancel path left once touch-outside is off. Unlike the
        // button, it dismisses the dialog itself before the activity is told.
        super.onCancel(dialog);
        ((Finishable) requireActivity()).onFinished();
    }

    @Override
    public void onClick(View view) {
        // The activity dismisses this dialog when it stops the save.
        ((Finishable) requireActivity()).onFinished();
    }
}
