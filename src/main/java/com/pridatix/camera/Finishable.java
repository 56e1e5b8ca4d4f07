/*
 * Declares one no-argument callback, onFinished.
 */
package com.pridatix.camera;

public interface Finishable {
    void onFinished();
}
