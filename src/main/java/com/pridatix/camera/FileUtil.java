/*
 * Static file helpers used across the app. copyToFile opens the target and hands off to copy,
 * which does the byte loop; closeQuietly ends both paths. rotateBitmap maps an EXIF orientation
 * code to a Matrix and redraws the bitmap through it. Every helper reports failure by a false or
 * null return and a log line, never by throwing.
 */
package com.pridatix.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's own file helpers: private paths, stream copies, quiet close, EXIF rotation.
 */
public final class FileUtil {
    private FileUtil() {}

    /** Path of the private file with this name, in the app's files folder. */
    public static String filePath(Context context, String name) {
        // getFilesDir is the app's private internal storage, so the path needs no storage
        // permission.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** Copies the stream into the file, which is created or replaced. */
    public static boolean copyToFile(InputStream in, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return copy(in, out);
        } catch (IOException e) {
            Log.e("Util", "copyToFile", e);
            return false;
        } finally {
            // Runs on both success and failure; out is still null when the FileOutputStream
            // constructor threw, which closeQuietly accepts. The input stream is left for the
            // caller to close.
            closeQuietly(out);
        }
    }

    /** Copies every byte; the streams stay open. */
    public static boolean copy(InputStream in, OutputStream out) {
        // A 64 KiB buffer is reused for every read, so memory use stays fixed whatever the stream
        // length.
        byte[] buffer = new byte[65536];
        try {
            int n;
            // The loop ends when read returns -1 at end of stream, and also on a zero-length read.
            // An empty stream writes nothing and still returns true.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("Util", "copy", e);
            return false;
        }
    }

    /** Closes without complaint; null is allowed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("Util", "close", e);
        }
    }

    /** The bitmap turned upright for an EXIF orientation of 2 to 8, or null when that fails. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // setRotate replaces the matrix and postScale(-1, 1) then mirrors the rotated result
        // horizontally. For example, 5 is a 90 degree turn followed by a left-right flip.
        switch (orientation) {
            case 2: matrix.setScale(-1, 1); break;
            case 3: matrix.setRotate(180); break;
            case 4: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case 5: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case 6: matrix.setRotate(90); break;
            case 7: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case 8: matrix.setRotate(-90); break;
            // Codes 0 and 1, and any value outside 2 to 8, return the same bitmap untouched, with
            // nothing recycled.
            default: return bitmap;
        }
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only when a new bitmap came back, so the caller must use the
            // returned object from then on.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError | RuntimeException e) {
            Log.e("Util", "rotateBitmap", e);
            // On failure the input is not recycled, so the caller still owns it and may go on
            // showing it.
            return null;
        }
    }
}
