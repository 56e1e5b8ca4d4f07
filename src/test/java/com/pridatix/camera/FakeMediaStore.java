/*
 * Serves ContentResolver calls from the rows list. query, update, delete, getType and openFile
 * each start with select, which filters rows by the uri's kind and id and by the selection, and
 * then act only on what it found. add and insert append rows. select and the row-adding and
 * deleting methods lock on the provider.
 */
package com.pridatix.camera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The device's media store for tests: an in-memory ContentProvider (no SQLite) for the "media"
 * authority. Each row (_id, _data, bucket_id, bucket_display_name, date_modified, mime_type, kind
 * "images"/"video", and what insert/update put) stands for a real file. It answers the Images,
 * Video and Files uris of any volume, whole or by id; selections of ANDed "col = ?" and ORed
 * "col LIKE ?" terms; an order by one numeric column; pending rows stay out of queries. insert
 * adds a row for RELATIVE_PATH/DISPLAY_NAME, delete removes rows and files, openFile opens the file.
 * <pre>
 * FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
 * long id = store.add("images", jpegFile, dateModifiedSeconds); // album = the file's folder
 * </pre>
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Matches one selection term such as "bucket_id = ?" or "_data LIKE ?". Group 1 is the column
     * and group 2 the operator. Text between terms, such as AND, OR or brackets, is skipped by
     * find.
     */
    private static final Pattern TERM = Pattern.compile("(\\w+) (=|LIKE) \\?");
    /**
     * Public so tests can read or change rows directly. With no order given, queries return rows
     * in this insertion order.
     */
    public final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids start at 1 and are never reused, even after delete.
     */
    private long nextId = 1;

    /**
     * Builds a row from the file alone. bucket_id hashes the lowercased parent path, so folders
     * differing only in case share an album. The mime type is the kind plus the extension:
     * "images" with b.png gives image/png, a.jpg gives image/jpeg, and "video" with v.mp4 gives
     * video/mp4. The extension keeps its case. Returns the id it assigned.
     */
    public synchronized long add(String kind, File file, long dateModified) {
        ContentValues row = new ContentValues();
        row.put("_id", nextId);
        row.put("kind", kind);
        row.put("_data", file.getAbsolutePath());
        row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_modified", dateModified);
        row.put("mime_type", kind.replace("images", "image") + "/" + file.getName().replaceAll(".*\\.", "").replace("jpg", "jpeg"));
        rows.add(row);
        return nextId++;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized List<ContentValues> select(Uri uri, String selection, String[] args) {
        String kind = uri.getPathSegments().get(1);
        String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            // The "file" kind matches rows of every kind.
            boolean ok = (kind.equals("file") || kind.equals(row.get("kind"))) && (id == null || id.equals(row.getAsString("_id")));
            Boolean like = null; // stays null without LIKE terms
            Matcher term = TERM.matcher(selection == null ? "" : selection);
            for (int i = 0; ok && term.find(); i++) {
                String value = String.valueOf(row.get(term.group(1)));
                if (term.group(2).equals("=")) {
                    // An = term compares the stored value as text, so a column the row lacks
                    // compares as "null".
                    ok = value.equals(args[i]);
                } else {
                    // LIKE terms are ORed: once one has matched, later ones are not evaluated. The
                    // argument is lowercased and quoted, with each % turned into .*, so "%trip%"
                    // matches a _data path ending in /Pictures/Trip/b.png, ignoring case.
                    like = like == Boolean.TRUE || value.toLowerCase().matches("\\Q" + args[i].toLowerCase().replace("%", "\\E.*\\Q") + "\\E");
                }
            }
            // A row needs every = term to hold and, if it met any LIKE term, at least one of those
            // to match.
            if (ok && like != Boolean.FALSE) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> found = select(uri, selection, args);
        // Rows stored with is_pending 1 stay hidden here until an update clears the flag, though
        // update and delete still find them.
        found.removeIf(row -> Integer.valueOf(1).equals(row.getAsInteger("is_pending")));
        if (order != null) {
            // Only the first word of the order names the column, whose values are compared as
            // longs. "date_modified DESC" sorts newest first, and equal values keep their list
            // order because the sort is stable.
            Comparator<ContentValues> by = Comparator.comparing(row -> row.getAsLong(order.split(" ")[0]));
            found.sort(order.toUpperCase().endsWith(" DESC") ? by.reversed() : by);
        }
        // Columns come only from the projection, in its order; a column a row lacks reads as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The file sits under external storage at relative_path/_display_name. Nothing is written
        // here; openFile creates the folder.
        File file = new File(Environment.getExternalStorageDirectory(),
                values.getAsString("relative_path") + "/" + values.getAsString("_display_name"));
        // The kind is the uri's segment 1, such as "images" or "video", and the row is dated now,
        // in seconds.
        long id = add(uri.getPathSegments().get(1), file, System.currentTimeMillis() / 1000);
        // The caller's values are copied after add, so they override the derived columns and keep
        // extra ones such as is_pending.
        rows.get(rows.size() - 1).putAll(values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        // Rows change in place, so a pending row becomes visible to query once this clears its
        // flag.
        found.forEach(row -> row.putAll(values));
        return found.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        // Each matched row's file is deleted before the row goes; a file that does not exist is
        // not an error.
        found.forEach(row -> new File(row.getAsString("_data")).delete());
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = select(uri, null, null);
        // A uri matching several rows or none has no type.
        return found.size() == 1 ? found.get(0).getAsString("mime_type") : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = select(uri, null, null);
        if (found.size() != 1) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(found.get(0).getAsString("_data"));
        // A freshly inserted row's folder may not exist yet. Creating it lets a write-mode open
        // create the file.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** loadThumbnail's open: the file itself, which loadThumbnail scales down. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        // A length of -1 means unknown length, so readers take the whole file from offset 0.
        return new AssetFileDescriptor(openFile(uri, "r"), 0, -1);
    }

    /**
     * Robolectric's legacy ImageDecoder lacks SDK 31+'s nCreate(FileDescriptor, long, ...), which
     * loadThumbnail reaches; this reads the descriptor as a stream. Tests that show thumbnails
     * add @Config(shadows = FakeMediaStore.FdImageDecoder.class).
     */
    @Implements(ImageDecoder.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // The length is ignored; the decoder reads the descriptor from its current position
            // through an 8 KiB buffer.
            return nCreate(new FileInputStream(fd), new byte[8192], animated, source);
        }
    }
}
