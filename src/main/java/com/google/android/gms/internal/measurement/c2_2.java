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

    // SafeParcelWriter members used by the merged AdMob parcel app.capture.CaptureOptions (never run).

    /** Begins an object with this header id; returns the position after its length slot. */
    public static int w(android.os.Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes a field header: the id in the low 16 bits, the size in the high 16. */
    public static void D(android.os.Parcel parcel, int id, int size) {
        parcel.writeInt((size << 16) | id);
    }

    /** Writes a string field; a null string writes nothing. */
    public static void r(android.os.Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = w(parcel, id);
        parcel.writeString(value);
        B(parcel, start);
    }

    /** Ends the object begun at start by filling in its length. */
    public static void B(android.os.Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
