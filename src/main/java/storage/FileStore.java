/*
 * Moves files between the app's private storage and the shared media collections. saveMediaFile
 * inserts a row, copies the bytes into it, and then publishes it. It removes the row again when
 * the copy fails. copyToFile reads an item by media id from the primary external volume and falls
 * back to "external". delete only logs a SecurityException.
 */
package storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.pridatix.camera.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's media-store files: saves a private file as a new photo or video of the shared
 * collection, copies a media-store item to a private file, and deletes a saved item.
 */
public final class FileStore {
    /**
     * The log tag differs from the class name, so search for "MediaUtils" in logs.
     */
    private static final String TAG = "MediaUtils";
    /** Folder of the saved items, under Pictures or Movies. */
    private static final String FOLDER = "PridatixCamera";

    private FileStore() {}

    /**
     * Copies the file at srcPath into the media store as a JPEG photo (type 0) or an MP4 video
     * (type 1) named displayName. Returns its content uri, or null when saving fails.
     */
    public static Uri saveMediaFile(Context context, int type, String srcPath, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        // Only type 0 is a photo; any other value saves a video.
        boolean photo = type == 0;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, photo ? "image/jpeg" : "video/mp4");
        String directory = photo ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        Uri collection;
        // From API 29 the item is placed by RELATIVE_PATH in a scoped collection. Older releases
        // get an absolute DATA path and the legacy external collection.
        if (Build.VERSION.SDK_INT >= 29) {
            // The item stays hidden from other apps until its bytes are written.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/" + FOLDER);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            collection = photo
                    ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(directory), FOLDER);
            // The result of mkdirs is ignored. If the folder cannot exist, the insert or the copy
            // below fails and the method returns null.
            folder.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(folder, displayName).getAbsolutePath());
            collection = photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Uri uri;
        try {
            // A provider that throws or returns null leaves nothing behind, so no cleanup is
            // needed before returning null.
            uri = resolver.insert(collection, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "saveMediaFile: insert", e);
            return null;
        }
        if (uri == null) {
            Log.e(TAG, "saveMediaFile: insert returned null");
            return null;
        }

        InputStream in = null;
        OutputStream out = null;
        boolean copied;
        try {
            in = new FileInputStream(srcPath);
            out = resolver.openOutputStream(uri);
            // openOutputStream may return null. In that case copied stays false and the new row is
            // deleted below.
            copied = out != null && FileUtil.copy(in, out);
        } catch (Exception e) {
            Log.e(TAG, "saveMediaFile: copy", e);
            copied = false;
        }
        // Both streams are closed before the result is checked, so the output is flushed and
        // closed before a pending row is published.
        FileUtil.closeQuietly(in);
        FileUtil.closeQuietly(out);
        // A failed copy removes the inserted row, so a partly written item never stays in the
        // gallery.
        if (!copied) {
            delete(context, uri);
            return null;
        }

        // Clearing IS_PENDING publishes the item to other apps. The result of update is not
        // checked, so a refused update still returns the uri.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return uri;
    }

    /**
     * Copies the media-store item with this id into the file at path. Returns true on success.
     */
    public static boolean copyToFile(Context context, long mediaId, String path) {
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        // The "external_primary" volume is tried first. A missing item there, or a null stream,
        // falls through to the "external" volume.
        try {
            in = resolver.openInputStream(
                    ContentUris.withAppendedId(MediaStore.Files.getContentUri("external_primary"), mediaId));
        } catch (FileNotFoundException e) {
            // tried again on the "external" volume below
        }
        if (in == null) {
            try {
                in = resolver.openInputStream(
                        ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "copyFromMediaStoreToFile", e);
                return false;
            }
        }
        // Covers a null stream from the second volume, which throws no exception.
        if (in == null) {
            return false;
        }
        // The input is closed whether or not the copy succeeded.
        boolean result = FileUtil.copyToFile(in, new File(path));
        FileUtil.closeQuietly(in);
        return result;
    }

    /** Deletes the media-store item; a refused delete is only logged. */
    public static void delete(Context context, Uri uri) {
        try {
            // Only a SecurityException is caught; any other exception from the provider reaches
            // the caller.
            context.getContentResolver().delete(uri, null, null);
        } catch (SecurityException e) {
            Log.e(TAG, "delete " + uri, e);
        }
    }
}
