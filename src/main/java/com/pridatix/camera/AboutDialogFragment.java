package com.pridatix.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class AboutDialogFragment extends DialogFragment
{
    /**
     * Public no-argument constructor that the framework uses to recreate the fragment.
     */
    public AboutDialogFragment()
    {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        String version = "";
        try
        {
            version = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Log.e("dlgAbout", "get version", ex);
        }
        builder.setMessage(res.getString(R.string.appName) + " " + version + '\n' + res.getString(R.string.copyright))
            .setCancelable(true);

        // A null listener means Close only dismisses the dialog.
        builder.setNegativeButton(res.getString(R.string.close), null);
        return builder.create();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The buttons exist only after super.onStart has shown the dialog, so the tinting must
        // come after that call.
        int color = ContextCompat.getColor(getContext(), R.color.colorTextDisable);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }

    public AboutDialogFragment(int i)
    {
    }
}
