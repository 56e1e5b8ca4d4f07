/*
 * Wraps a screen object for its touch handling, and also serves as the result callback of a
 * multi-permission request, where it does nothing.
 */
package com.pridatix.camera;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Holds the gallery or albums screen for its touch listener, and is the gallery's permission
 * result callback.
 */
public final class ItemListener implements ActivityResultCallback<Map<String, Boolean>> {
    /**
     * Typed Object because it holds either the gallery or the albums screen, so users cast it.
     */
    public final Object activity;

    public ItemListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        // Nothing to do here: the gallery resumes when the permission prompt closes, and
        // onResume checks the permissions again and loads the items.
    }
}
