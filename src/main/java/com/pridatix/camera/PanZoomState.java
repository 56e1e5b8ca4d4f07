/*
 * Mutable record of a pan offset in x and y and a zoom scale.
 */
package com.pridatix.camera;

public final class PanZoomState {
    public float offsetX;
    public float offsetY;
    public float scale;
}
