/*
 * Logs the error message when the privacy options form closes with an error; otherwise it does
 * nothing.
 */
package com.pridatix.camera;

import android.util.Log;

import app.dispatch.ConsentError;
import forms.FormDismissedListener;

public final class PrivacyOptionsListener implements FormDismissedListener
{
    @Override
    public final void onDismissed(ConsentError error)
    {
        if (error != null) Log.e("ConsentUsm", "showPrivacyOptionsForm " + error.message);
    }
}
