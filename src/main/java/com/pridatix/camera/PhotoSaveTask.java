/*
 * Background job that copies one MediaStore item, chosen by mediaId, into original.jpg in the
 * app's files directory. It posts the outcome to GalleryActivity's handler, so the result is acted
 * on in that handler's thread. A HEIC item is first copied to original.heic, decoded, turned
 * upright from its EXIF orientation and written as JPEG; any other item is copied straight to
 * original.jpg. RecyclerTouchListener starts it on a new thread with kind 0 when the gallery is in
 * photo mode.
 */
package com.pridatix.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * kind 0 copies a gallery item to original.jpg in the files dir and posts the outcome to the
 * activity's handler. Any other kind does nothing.
 */
public final class PhotoSaveTask implements Runnable {

    public final int kind; //0 - copy a gallery photo to a file, otherwise - nothing
    public final Object payload;
    public final Object data;
    public final long mediaId;

    public PhotoSaveTask(Object payload, Object data, long mediaId, int kind) {

        this.kind = kind;
        this.payload = payload;
        this.data = data;
        this.mediaId = mediaId;
    }

    public void run() {

        switch (this.kind) {
            case 0: {
                final GalleryActivity activity = (GalleryActivity) this.payload;
                String extension = (String) this.data;
                // The earlier original.jpg is deleted first, so a failed copy does not leave the
                // previous photo in place.
                final String path = activity.getFilesDir().getAbsolutePath() + "/original.jpg";

                final File jpgFile = new File(path);
                jpgFile.delete();

                boolean result = false;

                // The extension match ignores case, so both .HEIC and .heic take the conversion
                // path.
                if (extension != null && extension.equalsIgnoreCase(".heic")) {
                    String path2 = activity.getFilesDir().getAbsolutePath() + "/original.heic";
                    final File originalFile = new File(path2);
                    originalFile.delete();

                    result = storage.FileStore.copyToFile(activity, this.mediaId, path2);
                    if (result) {
                        // EXIF orientation 1 means no rotation and is kept if the tag cannot be
                        // read. Only values above 1 reach rotateBitmap.
                        int orientation = 1;
                        try {
                            ExifInterface exif = new ExifInterface(path2);
                            orientation = exif.getAttributeInt("Orientation", 1);
                        } catch (Exception e) {
                            Log.e("GalleryActivity", "Cannot get EXIF orientation", e);
                        }
                        FileOutputStream out = null;
                        convert:
                        try {
                            // If decodeFile gives null, b.compress throws, and the catch turns
                            // that into result false.
                            Bitmap b = BitmapFactory.decodeFile(path2);

                            if (orientation > 1) {
                                b = FileUtil.rotateBitmap(b, orientation);
                                // A null from FileUtil.rotateBitmap leaves via the labelled break.
                                // finally still runs, and result stays false.
                                if (b == null) {
                                    result = false;
                                    break convert;
                                }
                            }

                            // The JPEG is written at quality 90 of 100.
                            out = new FileOutputStream(path);
                            b.compress(Bitmap.CompressFormat.JPEG, 90, out);

                            result = true;
                        } catch (Exception e) {
                            Log.e("Util", "heic2jpeg", e);
                            result = false;
                        } finally {
                            FileUtil.closeQuietly(out);
                        }

                        // The temporary HEIC copy is removed whether or not the conversion worked.
                        originalFile.delete();
                    }
                } else {
                    result = storage.FileStore.copyToFile(activity, this.mediaId, path);
                }

                // ResultPoster kind 1 reports a failure with a message and opens PhotoActivity on
                // success.
                activity.handler.post(new ResultPoster(activity, result, 1));

                break;
            }
            default: {
                break;
            }
        }
    }
}
