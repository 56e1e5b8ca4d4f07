/*
 * Dialog button handler that passes a confirmation answer to the owning dialog's observer: mode 0
 * reports true, and any other mode reports false.
 */
package com.pridatix.camera;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final YesNoDialogFragment owner;
  public final int mode;

  public DialogClickListener(YesNoDialogFragment dialog, int mode) {
    this.mode = mode;
    this.owner = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The clicked button index is not read; the mode chosen when the listener was built alone
    // decides the answer.
    switch (mode) {
      case 0:
        owner.observer.onConfirm(true);
        break;

      default:
        owner.observer.onConfirm(false);
    }
  }
}
