/*
 * Tests the photo editor, PhotoActivity, and the SavedPhotoActivity it opens, each test first
 * writing a 640x480 JPEG to files/original.jpg. open sets a system property that the shadowed
 * PhotoEngine reads as the face count, then builds the editor and drains the main looper. engine()
 * reads back what the editor sent to that shadow: effect name, effect id and the pan and zoom
 * triple. Touch helpers build multi-pointer MotionEvents on the GL view, dialogs are found by
 * fragment tag, and saves land in a FakeMediaStore provider whose rows the tests inspect.
 */
package com.pridatix.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowPhotoEngine;

/**
 * Issue 5: the photo editor opened on files/original.jpg as the gallery leaves it (a 640x480
 * JPEG), with the PhotoEngine stand-in reporting the face count its setting gives, and the saved
 * photo screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Recreated before each test, together with the provider below.
     */
    private Context app;
    /**
     * The provider registered under the media authority; its rows list what saves inserted and
     * deletes removed.
     */
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        // Reset first so this test builds its own engine and broadcast manager.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // A real JPEG the editor can decode; its size sets previewSize and the pan limits checked
        // below.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", original());
    }

    @After
    public void tearDown() {
        // Cleared so that a face count set by this test never reaches the next.
        System.clearProperty(ShadowPhotoEngine.FACES_PROPERTY);
        resetSingletons();
    }

    /**
     * The engine and broadcast singletons outlive a test in Robolectric's reused class loader, with
     * the files dir and the still registered (finished, not destroyed) editors of that test.
     */
    private static void resetSingletons() {
        PhotoEngine.instance = null;
        // mInstance is LocalBroadcastManager's static singleton; nulling it drops the receivers
        // this test's editors left registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void openQueuesSavedEffectAndHidesSpinnerWhenRendered() {
        // Stores effect 3 in photoPrefs before the editor reads it at start-up.
        app.getSharedPreferences("photoPrefs", Context.MODE_PRIVATE).edit().putInt("fx", 3).commit();
        PhotoActivity editor = open("2").get();

        ViewGroup strip = editor.findViewById(R.id.fx_container);
        // Twenty effect buttons, with index 3 selected to match the stored fx.
        assertEquals(20, strip.getChildCount());
        assertTrue(strip.getChildAt(3).isSelected());
        // With two faces the stored effect is queued unchanged: the engine got faceSwap with id 3.
        assertEquals("faceSwap", engine().fxName);
        assertEquals(3, engine().args.id);
        // previewSize comes from the decoded input, 640 by 480.
        assertEquals(640, editor.previewSize.getWidth());
        assertEquals(480, editor.previewSize.getHeight());
        // The spinner hides once the engine reports the frame rendered.
        assertEquals(View.GONE, editor.findViewById(R.id.pbProcessing).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void noFaceOrUnreadableInputShowsMessageAndClosingEndsScreen() throws Exception {
        PhotoActivity editor = open("0").get();
        // With zero faces the openError dialog shows the no-face message, and the spinner stays up
        // behind it.
        AlertDialog dialog = message(editor, "openError", R.string.message_no_face);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pbProcessing).getVisibility());
        // OK on the dialog ends the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        // An input that cannot be read is reported first, whatever the face count.
        Files.write(original().toPath(), "not a jpeg".getBytes());
        editor = open("0").get();
        dialog = message(editor, "openError", R.string.message_input_file_error);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pbProcessing).getVisibility());
        // Cancelling the dialog, as back would, ends the editor just as OK does.
        dialog.cancel();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void oneFaceMovesSwapToDefaultEffectAndSwapTapShowsUnnecessary() {
        // With one face the editor moves the selection from index 0 to index 1 and sends id 1
        // instead.
        PhotoActivity editor = open("1").get();
        ViewGroup strip = editor.findViewById(R.id.fx_container);
        assertFalse(strip.getChildAt(0).isSelected());
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals(1, editor.selectedFx);
        assertEquals(1, engine().args.id);
        assertEquals(View.GONE, editor.findViewById(R.id.pbProcessing).getVisibility());

        // Tapping index 0 shows singleFace with msg_unnecessary and leaves effect 1 selected and
        // sent.
        strip.getChildAt(0).performClick();
        idle();
        message(editor, "singleFace", R.string.msg_unnecessary);
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals(1, engine().args.id);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void tappedEffectIsSelectedSentAndKeptForNextPhoto() {
        ActivityController<PhotoActivity> controller = open("2");
        ViewGroup strip = controller.get().findViewById(R.id.fx_container);
        // Tapping index 5 selects it, clears the previous selection and sends id 5 at once.
        strip.getChildAt(5).performClick();
        assertTrue(strip.getChildAt(5).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertEquals(5, engine().args.id);
        // The editor is destroyed so the next one starts from the stored choice alone.
        controller.pause().stop().destroy();

        // The next editor restores effect 5 from the stored preference.
        PhotoActivity next = open("2").get();
        assertTrue(((ViewGroup) next.findViewById(R.id.fx_container)).getChildAt(5).isSelected());
        assertEquals(5, engine().args.id);
    }

    @Test
    public void pinchZoomsDragPansAndZoomOutSpringsBack() {
        PhotoActivity editor = open("2").get();
        View view = editor.glView;
        // The spread grows from 80 to 120 px off centre, 1.5 times wider, and the zoom must land
        // between 1.1 and 2.
        pinch(view, 80, 120);
        lift(view);
        // panAndZoom holds x pan, y pan and scale in that order, as the drag assertions show.
        float scale = engine().panAndZoom[2];
        assertTrue(scale > 1.1f && scale < 2.0f);
        // Releasing a pinch above 1 keeps that scale as the new default zoom.
        assertEquals(scale, editor.defaultZoom.scale, 0f);

        drag(view, 20, 0);
        // A 20 px drag pans x by exactly 20 at this scale.
        assertArrayEquals(new float[] {20, 0, scale}, engine().panAndZoom, 0.01f);

        // Going from 158 to 62 px shrinks the spread about 2.5 times, taking the zoom below 1
        // while the fingers are down.
        pinch(view, 158, 62);
        assertTrue(engine().panAndZoom[2] < 1);
        lift(view);
        // After release, a second of animation time springs back to no pan and scale 1, which also
        // becomes the default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new float[] {0, 0, 1}, engine().panAndZoom, 0f);
        assertEquals(1, editor.defaultZoom.scale, 0f);
    }

    @Test
    public void zoomStaysWithin09And2AndPanWithinOverhang() {
        PhotoActivity editor = open("2").get();
        View view = editor.glView;
        // 62 to 158 px would scale about 2.5 times, but the zoom is capped at 2.
        pinch(view, 62, 158);
        assertEquals(2.0f, engine().panAndZoom[2], 0f);
        lift(view);

        // 640x480 is wider than the view, so it fills the width: at 2x it overhangs by half the
        // width sideways and by 1.5 widths less the height vertically.
        drag(view, 1000, 1000);
        // The image is w wide and 0.75w tall, so at 2x it is 2w by 1.5w; half the excess over the
        // view gives the pan limits w/2 and (1.5w - h)/2.
        float w = view.getWidth();
        float h = view.getHeight();
        assertArrayEquals(new float[] {w / 2, (1.5f * w - h) / 2, 2}, engine().panAndZoom, 0.01f);
        // A larger drag the other way stops at the negative limits.
        drag(view, -3000, -3000);
        assertArrayEquals(new float[] {-w / 2, -(1.5f * w - h) / 2, 2}, engine().panAndZoom, 0.01f);

        // Shrinking about 2.5 times stops at 0.9, with the pan back at 0.
        pinch(view, 158, 62);
        assertArrayEquals(new float[] {0, 0, 0.9f}, engine().panAndZoom, 0f);
    }

    @Test
    public void saveStoresTimestampedPhotoAndOpensSavedScreen() throws Exception {
        ActivityController<PhotoActivity> controller = open("2");
        PhotoActivity editor = controller.get();
        // saves is read from the same preferences the editor's user data writes, to check that one
        // save adds exactly one.
        SharedPreferences userData = (SharedPreferences) editor.getUserData().backing;
        int saves = userData.getInt("saves", 0);

        // save polls with real sleeps, since the saved photo is produced by work that idle alone
        // does not finish.
        Intent intent = save(editor);
        assertEquals(saves + 1, userData.getInt("saves", 0));
        assertTrue(editor.isFinishing());
        assertEquals(SavedPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The preview is written to files/preview.jpg and its path passed to the saved screen.
        assertEquals(new File(app.getFilesDir(), "preview.jpg").getAbsolutePath(), intent.getStringExtra("previewPath"));
        assertTrue(new File(intent.getStringExtra("previewPath")).isFile());

        // Exactly one media row is inserted; its _id forms the external_primary images URI passed
        // on.
        ContentValues row = store.rows.get(0);
        assertEquals(1, store.rows.size());
        assertEquals("content://media/external_primary/images/media/" + row.get("_id"), intent.getStringExtra("uri"));
        // The display name is eight date digits, an underscore, six time digits and .jpg.
        assertTrue(row.getAsString("_display_name").matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals("image/jpeg", row.getAsString("mime_type"));
        // is_pending is 0 once writing is done, so the row is no longer pending.
        assertEquals(0, (int) row.getAsInteger("is_pending"));
        // The stored file's bytes equal files/output.jpg, the editor's rendered output.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "output.jpg").toPath()),
                Files.readAllBytes(new File(row.getAsString("_data")).toPath()));
    }

    @Test
    public void backClosesEditorWithoutSaving() {
        PhotoActivity editor = open("2").get();
        // Back finishes with no save: no next screen, no media row and no output.jpg.
        editor.findViewById(R.id.bBack).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(store.rows.isEmpty());
        assertFalse(new File(app.getFilesDir(), "output.jpg").exists());
    }

    @Test
    public void savedPhotoShowsPreviewSharesAndDeletesOnlyOnYes() throws Exception {
        // The saved screen is built from the intent the editor started it with.
        Intent intent = save(open("2").get());
        SavedPhotoActivity saved = Robolectric.buildActivity(SavedPhotoActivity.class, intent).setup().get();
        Uri uri = Uri.parse(intent.getStringExtra("uri"));

        // The preview is shown at the full 640 by 480 of the saved photo.
        Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(640, shown.getWidth());
        assertEquals(480, shown.getHeight());

        saved.findViewById(R.id.bShare).performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND of the saved URI as image/jpeg in a chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        saved.findViewById(R.id.bDelete).performClick();
        idle();
        // No keeps the row and leaves the screen open.
        message(saved, "dlgYesNo", R.string.questionDelete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, store.rows.size());
        assertFalse(saved.isFinishing());

        saved.findViewById(R.id.bDelete).performClick();
        idle();
        // Yes removes the row from the store and closes the screen.
        message(saved, "dlgYesNo", R.string.questionDelete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(store.rows.isEmpty());
        assertTrue(saved.isFinishing());
    }

    private File original() {
        return new File(app.getFilesDir(), "original.jpg");
    }

    /** Starts the editor with the stand-in reporting this many faces. */
    private static ActivityController<PhotoActivity> open(String faces) {
        // Set before setup because the shadowed engine reads the face count while the editor
        // starts.
        System.setProperty(ShadowPhotoEngine.FACES_PROPERTY, faces);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        // Runs the posted start-up work so the engine's result reaches the editor.
        idle();
        return controller;
    }

    /** Taps Save and waits for the editor to start the saved photo screen; returns its intent. */
    private static Intent save(PhotoActivity editor) throws InterruptedException {
        editor.findViewById(R.id.bSave).performClick();
        // The spinner shows as soon as Save is tapped.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pbProcessing).getVisibility());
        Intent next = null;
        // Up to 200 polls of 10 ms, about two seconds, idling the looper each time so posted
        // results run.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static ShadowPhotoEngine engine() {
        // Shadow.extract returns the ShadowPhotoEngine bound to the current PhotoEngine singleton.
        return Shadow.extract(PhotoEngine.instance);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog with this tag, checked to show this message. */
    private static AlertDialog message(FragmentActivity activity, String tag, int messageId) {
        // Dialogs are DialogFragments shown under a tag; each holds an AlertDialog whose message
        // view is read.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(messageId),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Two fingers on the view's diagonal, from +-from to +-to px off its centre. */
    private static void pinch(View view, float from, float to) {
        // Both fingers sit on the diagonal through the centre, so the distance between them scales
        // by to / from.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x - from, y - from);
        // The second pointer goes down at index 1, shifted into the action's pointer index bits.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                x - from, y - from, x + from, y + from);
        // Six even steps; for from 80 and to 120 the offsets run 86.7, 93.3 and so on up to 120.
        for (int i = 1; i <= 6; i++) {
            float d = from + (to - from) * i / 6;
            touch(view, MotionEvent.ACTION_MOVE, x - d, y - d, x + d, y + d);
        }
    }

    private static void lift(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Pointer 1 lifts first, then the last finger, so the view sees the whole gesture end.
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // One finger down at the centre, a single move by dx, dy, and up there.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Sends one touch event with a pointer at each x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // xy holds x, y pairs, so count is half its length, and pointer ids run from 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now; pressure and size are 1 and the remaining fields 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
