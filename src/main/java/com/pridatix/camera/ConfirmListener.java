/*
 * Callback through which a yes/no dialog reports the user's answer, called on the main thread.
 */
package com.pridatix.camera;

import androidx.annotation.MainThread;

public interface ConfirmListener {
  @MainThread
  void onConfirm(boolean confirmed);
}
