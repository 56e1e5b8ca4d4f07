/*
 * Sorts camera sizes by height alone, in the direction that mode picks.
 */
package sorting;

import com.pridatix.camera.PreviewSize;

import java.util.Comparator;

/**
 * Orders camera sizes by height: mode 1 puts the tallest first, any other mode the shortest.
 */
public final class SizeComparator implements Comparator<PreviewSize> {
    public final int mode;

    public SizeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(PreviewSize a, PreviewSize b) {
        // For a height of 1080 and b height of 720, this gives -1, which puts a first. Mode 1
        // keeps that result; any other mode negates it, so 720 comes first. Sizes of equal height
        // compare as 0 in both modes.
        int tallestFirst = Integer.compare(b.height, a.height);
        return mode == 1 ? tallestFirst : -tallestFirst;
    }
}
