/*
 * Confirmation dialog that shows the message chosen by messageId with Yes and No buttons, for a
 * host that must implement ConfirmListener. onAttach stores the host as observer and onDetach
 * clears it. onCreateDialog loads the localized labels and message, falling back to English, and
 * wires each button to a DialogClickListener tagged 0 or 1. Cancelling counts as a no, and onStart
 * tints the buttons once they exist.
 */
package com.pridatix.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import androidx.core.content.ContextCompat;

public class YesNoDialogFragment extends DialogFragment
{

    /**
     * Must name a string resource before the dialog is created; an invalid id falls back to the
     * default message.
     */
    public int messageId;
    public ConfirmListener observer;

    @Override
    public final void onDetach()
    {
        observer = null;
        super.onDetach();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        int color = ContextCompat.getColor(requireContext(), R.color.colorTextDisable);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String yesLabel = "Yes";
        String noLabel = "No";
        String msg;
        // With no host, context is null; getResources then throws and the catch below handles
        // it.
        Context context = getContext();
        // The labels load before the message, so a bad messageId still leaves Yes and No
        // localized.
        try
        {
            Resources resources = context.getResources();
            yesLabel = resources.getString(R.string.yes);
            noLabel = resources.getString(R.string.no);
            msg = resources.getString(messageId);
        }
        catch (Exception e)
        {
            Log.e("dlgYesNo", "getString", e);
            msg = "Leave without saving?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
            .setPositiveButton(yesLabel, new DialogClickListener(this, 0))
            .setNegativeButton(noLabel, new DialogClickListener(this, 1));
        return builder.create();
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A back press or an outside touch lands here and reports false to the attached host.
        observer.onConfirm(false);
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof ConfirmListener)
            observer = (ConfirmListener) context;
        else
            throw new ClassCastException("Activity must implement YesNoDialog.Observer");
    }

}
