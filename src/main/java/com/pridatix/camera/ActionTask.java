package com.pridatix.camera;

/**
 * Posted to the camera controller's handler. Action 0 opens the gallery with argument, 1 shows the
 * dialog, and others do nothing.
 */
public final class ActionTask implements Runnable {
  public final int action;
  public final int argument;
  public final Camera2Controller owner;

  public ActionTask(Camera2Controller controller, int action, int argument) {
    this.owner = controller;
    this.action = action;
    this.argument = argument;
  }

  @Override
  public void run() {
    CameraController target = owner;
    switch (action) {
      // Open the gallery
      case 0:
        target.activity.openGallery(argument);
        break;

      // Show the dialog
      case 1:
        target.activity.createDialog();
    }
  }
}
