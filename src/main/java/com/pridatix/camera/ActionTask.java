package com.pridatix.camera;

/**
 * Posted to the camera controller's handler. Action 0 reports camera error code argument to the
 * activity; others (1 follows a still JPEG capture, which nothing requests) do nothing.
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
      // Report the error
      case 0:
        target.activity.onCameraError(argument);
        break;
    }
  }
}
