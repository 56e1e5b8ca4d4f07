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

    /** A task already completed with this result (Play Core Tasks.forResult). */
    public static tasks.ResultTask h(Object result) {
        tasks.ResultTask task = new tasks.ResultTask();
        task.complete(result);
        return task;
    }

    // SafeParcelWriter stand-ins for the merged AdMob parcel app.capture.CaptureOptions (never run):
    // they write nothing.

    /** Begins an object with this header id. */
    public static int w(android.os.Parcel parcel, int id) {
        return 0;
    }

    /** Writes a field header. */
    public static void D(android.os.Parcel parcel, int id, int size) {}

    /** Writes a string field. */
    public static void r(android.os.Parcel parcel, int id, String value) {}

    /** Ends the object begun at start. */
    public static void B(android.os.Parcel parcel, int start) {}
}
