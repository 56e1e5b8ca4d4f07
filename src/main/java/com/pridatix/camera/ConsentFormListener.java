package com.pridatix.camera;

import android.util.Log;

import app.dispatch.ConsentError;
import forms.FormDismissedListener;

public final class ConsentFormListener implements FormDismissedListener
{
    public final ConsentHost host;

    public ConsentFormListener(ConsentHost host)
    {
        this.host = host;
    }

    @Override
    public final void onDismissed(ConsentError error)
    {
        if (error != null) Log.e("ConsentUsm", error.code + ": " + error.message);
        // host must be a StartActivity. loadAds runs whether or not an error was
        // reported.
        StartActivity activity = (StartActivity) host;
        activity.loadAds();
    }
}
