// Stand-in: Play services' SafeParcelWriter, with the header helpers that the merged AdMob parcel
// app.capture.CaptureOptions calls once inlined (never run): it writes nothing.
package com.google.android.gms.common.internal.safeparcel;

public final class SafeParcelWriter {
    private SafeParcelWriter() {}

    /** Begins an object with this header id. */
    public static int beginObjectHeader(android.os.Parcel parcel, int id) {
        // Always 0, unlike the real writer, which returns the header's parcel position.
        return 0;
    }

    /** Writes a field header. */
    public static void writeHeader(android.os.Parcel parcel, int id, int size) {}

    /** Writes a string field. */
    public static void writeString(android.os.Parcel parcel, int id, String value) {}

    /** Ends the object begun at start. */
    public static void finishObjectHeader(android.os.Parcel parcel, int start) {}
}
