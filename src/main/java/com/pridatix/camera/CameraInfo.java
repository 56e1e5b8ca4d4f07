/*
 * Facts about each camera, gathered by CamActivity and read by the controllers when they open a
 * camera.
 */
package com.pridatix.camera;

/**
 * One camera the controllers may open: its id (the Camera2 id, or the Camera1 index as text), the
 * sensor orientation in degrees, its facing, and whether it offers continuous-video autofocus.
 */
public final class CameraInfo {
    public String cameraId;
    public int sensorOrientation;
    public boolean frontFacing;
    public boolean autoFocus;
}
