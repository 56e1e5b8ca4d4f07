package com.google.android.gms.internal.measurement;

/**
 * The app's own rounding helper, kept under the name the minifier gave it.
 */
public final class c2_2 {
    private c2_2() {}

    /** Rounds to the nearest int, as kotlin.math.roundToInt does. */
    public static int i(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }
}
