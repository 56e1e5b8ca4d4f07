package com.pridatix.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 only reports the dialog's message as cancelled. Any other mode first opens this app's
 * system settings page, then reports the same.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity activity;
    public final MessageDialogFragment target;

    public PermissionDialogListener(BaseActivity baseActivity, MessageDialogFragment messageDialogFragment, int i) {
        this.mode = i;
        this.activity = baseActivity;
        this.target = messageDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                BaseActivity activity = this.activity;
                String message = target.getTag();
                Intrinsics.checkNotNull(message);
                activity.onDialogCancel(message);
                return;
            default:
                BaseActivity activity2 = this.activity;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The settings action takes a package: URI naming this app.
                Uri packageUri = Uri.fromParts("package", activity2.getPackageName(), null);
                intent.setData(packageUri);
                activity2.startActivity(intent);
                MessageDialogFragment fragment = this.target;
                BaseActivity owner = this.activity;
                String pendingMessage = fragment.getTag();
                Intrinsics.checkNotNull(pendingMessage);
                owner.onDialogCancel(pendingMessage);
        }
    }
}
