/*
 * Click handler for a MessageDialogFragment button that reports back to BaseActivity through
 * onDialogCancel, passing the fragment's tag.
 */
package com.pridatix.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 only reports the dialog's tag as cancelled. Any other mode first opens this app's
 * system settings page, then reports the same.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity activity;
    public final MessageDialogFragment target;

    public PermissionDialogListener(BaseActivity activity, MessageDialogFragment target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case MessageDialogFragment.DIALOG_YES:
                String tag = target.getTag();
                // checkNotNull throws if the fragment was shown without a tag.
                Intrinsics.checkNotNull(tag);
                activity.onDialogCancel(tag);
                return;
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a URI of the form package:<this app's package name>, which the settings
                // action uses to pick the app's details page.
                Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(packageUri);
                activity.startActivity(intent);
                MessageDialogFragment fragment = this.target;
                BaseActivity owner = this.activity;
                String fragmentTag = fragment.getTag();
                Intrinsics.checkNotNull(fragmentTag);
                // Called right after startActivity returns, so the activity learns the outcome
                // even though the settings screen is being opened.
                owner.onDialogCancel(fragmentTag);
        }
    }
}
