/*
 * Holds nine immutable capture settings and writes them into a parcel as one object whose fields
 * carry ids 2 to 10 in declaration order. Booleans go out as int 1 or 0, zoom as a float, quality
 * as an int and label as a string.
 */
package app.capture;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.IndexedCreator;
import parcelable.ParcelableBase;

/**
 * Parcelable set of nine option values, written as fields 2 to 10 of one parcel structure.
 */
public final class CaptureOptions extends ParcelableBase {

    public static final Parcelable.Creator<CaptureOptions> CREATOR = new IndexedCreator(18);

    public final boolean flashEnabled;

    public final boolean gridEnabled;

    public final String label;

    public final boolean stabilized;

    public final float zoom;

    public final int quality;

    public final boolean mirrored;

    public final boolean hdrEnabled;

    public final boolean nightMode;

    public CaptureOptions(boolean flash, boolean grid, String label, boolean stabilized, float zoom, int quality, boolean mirror, boolean hdr, boolean night) {
        this.flashEnabled = flash;
        this.gridEnabled = grid;
        this.label = label;
        this.stabilized = stabilized;
        this.zoom = zoom;
        this.quality = quality;
        this.mirrored = mirror;
        this.hdrEnabled = hdr;
        this.nightMode = night;
    }

    /**
     * Convenience form that sets no label and a quality of -1.
     */
    public CaptureOptions(boolean flash, boolean grid, boolean stabilized, float zoom, boolean mirror, boolean hdr, boolean night) {
        this(flash, grid, null, stabilized, zoom, -1, mirror, hdr, night);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned start position lets finishObjectHeader later fill in the total size of
        // everything written between the two calls.
        int start = SafeParcelWriter.beginObjectHeader(dest, 20293);
        // Each fixed-size field is a header giving its id and a 4-byte size, followed by exactly
        // one 4-byte value; a reader matches fields by these ids, so they must stay as they are.
        SafeParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(flashEnabled ? 1 : 0);
        SafeParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(gridEnabled ? 1 : 0);
        // Unlike the other fields, the label is given no explicit size here; the string writer
        // supplies its own header.
        SafeParcelWriter.writeString(dest, 4, label);
        SafeParcelWriter.writeHeader(dest, 5, 4);
        dest.writeInt(stabilized ? 1 : 0);
        SafeParcelWriter.writeHeader(dest, 6, 4);
        dest.writeFloat(zoom);
        SafeParcelWriter.writeHeader(dest, 7, 4);
        dest.writeInt(quality);
        SafeParcelWriter.writeHeader(dest, 8, 4);
        dest.writeInt(mirrored ? 1 : 0);
        SafeParcelWriter.writeHeader(dest, 9, 4);
        dest.writeInt(hdrEnabled ? 1 : 0);
        SafeParcelWriter.writeHeader(dest, 10, 4);
        dest.writeInt(nightMode ? 1 : 0);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
