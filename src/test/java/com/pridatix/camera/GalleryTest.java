/*
 * Drives the real screens from the start screen through the main screen into the gallery and album
 * list. They are backed by FakeMediaStore rows whose files are small JPEGs written to external
 * storage. Each test seeds the store and opens the gallery with chosen permissions. It then waits
 * for background loads to land on the main looper before checking items, albums, the copied
 * original.jpg or the started screen. Loads run on the gallery's executor, so helpers poll and
 * idle the looper rather than assume an order.
 */
package com.pridatix.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 4: the photo and video gallery and the album list, opened from the main screen's Photo or
 * Video button, on a media store played by FakeMediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.FdImageDecoder.class)
public class GalleryTest {
    /**
     * Registered anew before each test, so rows start empty and ids start from 1 every time.
     */
    private FakeMediaStore store;
    /**
     * The gallery under test, set by open. Tests pause and resume it to rerun its loads, and
     * tearDown reads its executor.
     */
    private ActivityController<GalleryActivity> gallery;

    @Before
    public void setUp() {
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // After a pause the executor is null, so only a running screen has threads to stop.
        // shutdownNow drops the queued refresh and interrupts any running load before the next
        // test builds its own store.
        if (gallery != null && gallery.get().executor != null) {
            gallery.get().executor.shutdownNow();
        }
    }

    @Test
    public void permissionIsAskedOnResumeThenOnceOnTapThenSettingsMessageAndBannerAsksAgain() throws Exception {
        GalleryActivity g = open(R.id.photoButton);
        // The gallery asks for the photo permissions as soon as it resumes, before any tap.
        Object onResume = shadowOf(g).getLastRequestedPermission();
        assertArrayEquals(GalleryActivity.PHOTO_PERMISSIONS, shadowOf(g).getLastRequestedPermission().requestedPermissions);
        // Tapping Albums without access asks again, as a new request.
        g.albumsButton.performClick();
        Object asked = shadowOf(g).getLastRequestedPermission();
        assertNotSame(onResume, asked);
        // A second tap no longer asks. Instead it shows the storage message with a neutral button,
        // and no album screen opens.
        g.albumsButton.performClick();
        idle();
        assertSame(asked, shadowOf(g).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(g.getString(R.string.permStorage), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        assertNull(startedScreen(g));

        // Only the user-selected items are shared: they load, and the banner asks for the rest.
        shadowOf(g.getApplication()).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        image("DCIM/Camera/a.jpg", 10);
        gallery.pause().resume();
        awaitItems(g, 1);
        assertTrue(g.selectionBanner.isShown());
        g.accessButton.performClick();
        assertNotSame(asked, shadowOf(g).getLastRequestedPermission());
        shadowOf(g.getApplication()).grantPermissions(GalleryActivity.PHOTO_PERMISSIONS);
        gallery.pause().resume();
        assertEquals(View.GONE, g.selectionBanner.getVisibility());
    }

    @Test
    public void photoGalleryListsImagesNewestFirstWithCachedThumbnailsAndRefreshesWhileShown() throws Exception {
        // The dates set the expected order: b.png at 30, c.heic at 20, a.jpg at 10. The GIF at 40
        // and the video at 50 are left out, so three items come back.
        long jpg = image("DCIM/Camera/a.jpg", 10);
        long png = image("Pictures/Trip/b.png", 30);
        long heic = image("Pictures/Trip/c.heic", 20);
        image("Pictures/Trip/d.gif", 40);
        video("DCIM/Camera/v.mp4", 50);
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        assertEquals(List.of(png, heic, jpg), awaitItems(g, 3));
        assertEquals("Recent", g.albumTitle.getText().toString());
        assertEquals(3, g.gridLayoutManager.getSpanCount());
        // Each listed item's thumbnail lands in the cache, keyed by its id.
        await(() -> ((LruCache<?, ?>) g.resourceHolder.backing).size() == 3);
        ThumbnailHolder cell = (ThumbnailHolder) g.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(cell.image.getDrawable());
        assertNotNull(((LruCache<Object, ?>) g.resourceHolder.backing).get(png));

        // 15 s after each load the list is read again; a paused screen stops that.
        RunnableScheduledFuture<?> refresh = (RunnableScheduledFuture<?>) ((ScheduledThreadPoolExecutor) g.executor).getQueue().peek();
        // The delay is checked to within a second of 15, since some time has passed since
        // scheduling.
        assertEquals(15, refresh.getDelay(TimeUnit.SECONDS), 1);
        long newest = image("DCIM/Camera/e.jpg", 60);
        // Running the queued task by hand skips the 15 s wait. The new image, dated 60, then comes
        // first.
        refresh.run();
        idle();
        assertEquals(List.of(newest, png, heic, jpg), awaitItems(g, 4));
        gallery.pause();
        // Pausing drops the executor, which ends the refresh cycle.
        assertNull(g.executor);
    }

    @Test
    public void videoGalleryListsVideosNewestFirstWithThumbnails() throws Exception {
        // Only the MP4 and MOV are listed, newest first: w.mov at 20, then v.mp4 at 10. The AVI
        // and the image are not listed.
        long mp4 = video("DCIM/Camera/v.mp4", 10);
        long mov = video("Movies/Clips/w.mov", 20);
        video("Movies/Clips/x.avi", 30);
        image("DCIM/Camera/a.jpg", 40);
        GalleryActivity g = open(R.id.videoButton, GalleryActivity.VIDEO_PERMISSIONS);
        assertEquals(List.of(mov, mp4), awaitItems(g, 2));
        assertEquals("Recent", g.albumTitle.getText().toString());
        // Picking from another app is offered for photos only.
        assertEquals(View.GONE, g.pickButton.getVisibility());
        await(() -> ((LruCache<?, ?>) g.resourceHolder.backing).size() == 2);
    }

    @Test
    public void albumsListNamesAndCountsAndTappedAlbumBecomesTheGallery() throws Exception {
        // Three images lie in two folders; the video in Trip does not count toward the photo
        // albums.
        image("DCIM/Camera/a.jpg", 10);
        long trip1 = image("Pictures/Trip/b.png", 30);
        long trip2 = image("Pictures/Trip/c.jpg", 20);
        video("Pictures/Trip/v.mp4", 40);
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        awaitItems(g, 3);
        g.albumsButton.performClick();
        Intent intent = startedScreen(g);
        // mediaType 0 marks the photo gallery.
        assertEquals(0, intent.getIntExtra("mediaType", -1));
        // The gallery is paused while the album screen is in front and resumed after it finishes.
        gallery.pause();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, intent).setup().get();
        await(() -> albums.albumAdapter.getItemCount() == 3);
        idle();
        // Recent counts every photo, and each folder row has its own count. Tapping row 1 picks
        // Trip.
        assertEquals(List.of("Recent 3", "Trip 2", "Camera 1"), rows(albums.recyclerView));
        tap(albums.recyclerView, 1);
        idle();
        assertTrue(albums.isFinishing());
        gallery.resume();
        // On resume the gallery shows only Trip, newest first: b.png at 30, then c.jpg at 20.
        assertEquals(List.of(trip1, trip2), awaitItems(g, 2));
        assertEquals("Trip", g.albumTitle.getText().toString());
    }

    @Test
    public void emptyStoreShowsNoPhotos() throws Exception {
        // With no rows at all, the status text appears with the photo message and the grid stays
        // empty.
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        TextView status = g.findViewById(R.id.statusText);
        await(status::isShown);
        assertEquals(g.getString(R.string.photoNone), status.getText().toString());
        assertEquals(0, g.thumbnailAdapter.getItemCount());
    }

    @Test
    public void albumFilterShowsOnlyThatAlbumsVideosAndItsEmptyText() throws Exception {
        video("DCIM/Camera/v.mp4", 10);
        // w.mp4 sits alone in the Clips folder.
        long clip = video("Movies/Clips/w.mp4", 20);
        GalleryActivity g = open(R.id.videoButton, GalleryActivity.VIDEO_PERMISSIONS);
        awaitItems(g, 2);
        g.albumsButton.performClick();
        gallery.pause();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, startedScreen(g)).setup().get();
        await(() -> albums.albumAdapter.getItemCount() == 3);
        idle();
        // Recent 2 counts both videos; tapping row 1 selects Clips.
        assertEquals(List.of("Recent 2", "Clips 1", "Camera 1"), rows(albums.recyclerView));
        tap(albums.recyclerView, 1);
        idle();
        gallery.resume();
        assertEquals(List.of(clip), awaitItems(g, 1));

        // Deleting the only Clips video and resuming reloads the album that is still chosen. Its
        // status then shows the album-empty message.
        g.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip), null, null);
        gallery.pause().resume();
        TextView status = g.findViewById(R.id.statusText);
        await(status::isShown);
        assertEquals(g.getString(R.string.videoAlbumNone), status.getText().toString());
    }

    @Test
    public void tappedPhotoIsCopiedToOriginalJpgUprightAndOpensPhotoScreen() throws Exception {
        // file() writes JPEG bytes whatever the name, so the HEIC-named file below holds a JPEG
        // too. c is dated 20 and sits at position 0; a.jpg, dated 10, sits at position 1.
        File jpg = file("DCIM/Camera/a.jpg", 640, 480);
        store.add("images", jpg, 10);
        File heic = file("DCIM/Camera/IMG_2.HEIC", 300, 200);
        ExifInterface exif = new ExifInterface(heic.getPath());
        // EXIF orientation 6 is a quarter turn clockwise, so the stored 300x200 picture shows as
        // 200 wide and 300 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        store.add("images", heic, 20);
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        awaitItems(g, 2);
        File original = new File(g.getFilesDir(), "original.jpg");

        // Tapping a.jpg shows progress while the copy runs, then opens the photo screen. An
        // upright JPEG is copied byte for byte.
        tap(g.recyclerView, 1);
        assertTrue(g.progressBar.isShown());
        assertEquals(PhotoActivity.class.getName(), awaitScreen(g).getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), Files.readAllBytes(original.toPath()));

        // A pause and resume brings the gallery back in front before the second tap.
        gallery.pause().resume();
        tap(g.recyclerView, 0);
        assertEquals(PhotoActivity.class.getName(), awaitScreen(g).getComponent().getClassName());
        // The rotated photo is written upright into the same original.jpg, replacing the first
        // copy.
        Bitmap upright = BitmapFactory.decodeFile(original.getPath());
        assertEquals(200, upright.getWidth());
        assertEquals(300, upright.getHeight());
    }

    @Test
    public void pickedPhotoIsCopiedToOriginalJpgAndOpensPhotoScreen() throws Exception {
        File picked = file("Download/p.jpg", 64, 48);
        long id = store.add("images", picked, 10);
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        // The picker asks another app for any image. Its result is fed back as the store uri of
        // the row added above.
        g.pickButton.performClick();
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
        assertTrue(g.progressBar.isShown());
        assertEquals(PhotoActivity.class.getName(), awaitScreen(g).getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(new File(g.getFilesDir(), "original.jpg").toPath()));
    }

    @Test
    public void failedCopyHidesProgressAndShowsFailureMessage() throws Exception {
        // The row points at a file that was never written, so opening it fails.
        store.add("images", new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.jpg"), 10);
        GalleryActivity g = open(R.id.photoButton, GalleryActivity.PHOTO_PERMISSIONS);
        awaitItems(g, 1);
        String failed = g.getString(R.string.operation_failed);

        tap(g.recyclerView, 0);
        await(() -> !g.progressBar.isShown());
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the recorded dialogs makes the next assertion see only the dialog from the
        // pick.
        ShadowAlertDialog.reset();

        g.pickButton.performClick();
        // Id 99 has no row, so the store's openFile throws FileNotFoundException for this uri.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        await(() -> !g.progressBar.isShown());
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither failure opened the photo screen.
        assertNull(startedScreen(g));
    }

    @Test
    public void tappedVideoOpensVideoScreenWithItsUri() throws Exception {
        long id = video("DCIM/Camera/v.mp4", 10);
        GalleryActivity g = open(R.id.videoButton, GalleryActivity.VIDEO_PERMISSIONS);
        awaitItems(g, 1);
        tap(g.recyclerView, 0);
        Intent intent = startedScreen(g);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video screen gets the item's Files uri on the external_primary volume, not a Video
        // uri.
        assertEquals("content://media/external_primary/file/" + id, intent.getStringExtra("uri"));
    }

    /** StartActivity, then the main screen's Photo or Video button, with these permissions. */
    private GalleryActivity open(int button, String... granted) {
        // Permissions are granted before any screen starts, so the checks on resume already see
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Each screen is built from the intent the one before it started: the start screen, then
        // the main screen, then the gallery for the tapped button.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        Activity main = Robolectric.buildActivity(MainActivity.class, startedScreen(start)).setup().get();
        main.findViewById(button).performClick();
        gallery = Robolectric.buildActivity(GalleryActivity.class, startedScreen(main)).setup();
        // Runs what the new gallery queued on the main looper during setup, such as its permission
        // check and first load start.
        idle();
        return gallery.get();
    }

    private File file(String path, int width, int height) throws Exception {
        // Test files go under the external storage directory, where the store's rows point.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap compressed at quality 90 gives a small valid JPEG of the given
            // size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private long image(String path, long date) throws Exception {
        return store.add("images", file(path, 640, 480), date);
    }

    /** The gallery reads no video content; its JPEG bytes give the store's thumbnail. */
    private long video(String path, long date) throws Exception {
        return store.add("video", file(path, 64, 64), date);
    }

    /** The next activity started, skipping permission prompts and the picker. */
    private static Intent startedScreen(Activity activity) {
        Intent intent;
        do {
            // Returns null once no started activity is left in the queue.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static Intent awaitScreen(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda, which cannot assign to a
        // plain local.
        await(() -> (started[0] = startedScreen(activity)) != null);
        return started[0];
    }

    /** Waits for the gallery's query to list count items, and gives their ids. */
    private static List<Long> awaitItems(GalleryActivity g, int count) throws InterruptedException {
        await(() -> g.thumbnailAdapter.getItemCount() == count);
        idle();
        // The ids follow the adapter's items in display order.
        return g.thumbnailAdapter.items.stream().map(item -> item.id).collect(Collectors.toList());
    }

    private static List<String> rows(RecyclerView list) {
        // Reads only the rows attached to the list, so every album row must fit on screen. Each
        // row gives "name count", such as "Trip 2".
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt).map(row ->
                ((TextView) row.findViewById(R.id.album_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.album_count)).getText()).collect(Collectors.toList());
    }

    private static void tap(RecyclerView list, int position) {
        // The cell must be laid out, because a position off screen gives null.
        View cell = list.getLayoutManager().findViewByPosition(position);
        // The events go to the cell's centre, in the list's coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all. Each round idles the main
        // looper, so results posted from background threads are handled before the check.
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(10);
            idle();
            met = done.getAsBoolean();
        }
        // A condition still false after the last poll fails the test here.
        assertTrue(met);
    }

    private static void idle() {
        // Runs everything queued on the main looper, which Robolectric does not run on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
