/*
 * Drives the camera screen under Robolectric, always reached the way a user reaches it:
 * StartActivity, then MainActivity's Camera button, then CamActivity. setUp installs a fake media
 * store and an accelerometer. Each test adds legacy or Camera2 cameras before opening the screen,
 * because the screen picks its camera API and list from what is present. Helpers stand in for the
 * phone: surfaceReady and frame make the GL calls on the GL thread, idle runs the main looper,
 * tilt sends gravity, and started waits for the save thread's next activity. The tests cover
 * permissions, preview and restored settings, controls, orientation, photo and video saving, size
 * choice, and camera listing.
 */
package com.pridatix.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 8: the camera screen, opened from the start as users open it. Robolectric plays the phone:
 * a 1080x2340 display, cameras, accelerometer, microphone, and the GL view's surface calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = {DeviceShadows.DeviceEncoder.class, DeviceShadows.DeviceImage.class})
public class CameraTest {
    // Six preview sizes offered by every fake camera, legacy or Camera2, listed largest first. Two
    // are 16:9, three are 4:3, and 352x288 is neither.
    private static final String SIZES = "1920x1080,1440x1080,1280x720,960x720,640x480,352x288";

    // Shared with the app under test, so permissions and system services set here are the ones the
    // screen sees.
    private final Application app = ApplicationProvider.getApplicationContext();
    private FakeMediaStore store;
    private ActivityController<CamActivity> controller;
    private CamActivity cam;
    private CamRenderer renderer;

    @Before
    public void setUp() {
        // Registers FakeMediaStore under the "media" authority, so media-store inserts from the
        // app become rows in store.rows that the tests can read.
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Without an accelerometer the screen receives no gravity events, and tilt would have no
        // sensor to target.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // Clears the audio source set by the video test so that later tests run against the
        // default source.
        ShadowAudioRecord.clearSource();
    }

    /** Legacy (Camera1) cameras 0, 1, ... facing as given, with a phone's preview sizes. */
    private static void legacyCameras(int... facings) {
        for (int i = 0; i < facings.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[i];
            // Back cameras report 90 and front cameras 270.
            // cameraListKeepsTheFirstCameraOfEachFacing checks these values.
            info.orientation = facings[i] == CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(i, info);
            // Each camera is opened once only to store its size list in its parameters, then
            // released so the screen can open it.
            Camera camera = Camera.open(i);
            Camera.Parameters params = camera.getParameters();
            params.set("preview-size-values", SIZES);
            camera.setParameters(params);
            camera.release();
        }
    }

    /** A Camera2 camera at the FULL level; capabilities as given (0 = backward compatible). */
    private void camera2(String id, int facing, int... capabilities) {
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(ch);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, capabilities);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 3});
        // 18 entries: 3 formats times the 6 sizes of SIZES.
        StreamConfiguration[] configs = new StreamConfiguration[18];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[18];
        int n = 0;
        for (int format : new int[] {0x22, 0x23, 0x21}) { // private (SurfaceTexture), YUV_420_888, JPEG
            for (PreviewSize size : sizes(SIZES)) {
                configs[n] = new StreamConfiguration(format, size.width, size.height, false);
                // 33,333,333 ns per frame is about 30 frames a second at every size.
                durations[n++] = new StreamConfigurationDuration(format, size.width, size.height, 33333333L);
            }
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(configs, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        // Registering the characteristics with the shadow CameraManager makes the id visible to
        // the screen's Camera2 listing.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, ch);
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as dialogs, started activities
        // and posted preview tasks, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen from the start: StartActivity, main screen, Camera button. */
    private void openScreen() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // The intent StartActivity started is replayed to build MainActivity, so MainActivity gets
        // exactly the extras a real launch would give it.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.cameraButton).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CamActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives CamActivity through create, start and resume, so permission requests and
        // the camera open happen inside this call.
        controller = Robolectric.buildActivity(CamActivity.class, intent).setup();
        // Refreshes cam and renderer after every build or recreate, because the old references
        // point to a destroyed activity.
        found();
    }

    private void found() {
        cam = controller.get();
        // The renderer is a private field, so it is read by reflection.
        renderer = ReflectionHelpers.getField(cam, "renderer");
    }

    /** Runs r on the GL thread, where a phone's GL view calls the renderer. */
    private void onGl(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The work is queued on the GL view's own thread. The latch lets the test wait for it, and
        // the assertion fails if it takes more than 10 seconds.
        cam.glView.queueEvent(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(10, SECONDS));
    }

    /** The GL view's surface is created and sized; the renderer has the camera opened on it. */
    private void surfaceReady() throws InterruptedException {
        onGl(() -> {
            // The EGL arguments are null, and the 1080x1440 size has the 3:4 shape that the
            // default aspect asks for.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1080, 1440);
        });
        // Idling afterwards runs whatever the surface calls posted back, such as the preview start
        // that sets ready.
        idle();
    }

    /** A legacy camera frame: preview callback, texture callback, drawn frame. */
    private void frame() throws InterruptedException {
        PreviewSize size = cam.camera.frameSize;
        // A YUV 4:2:0 frame takes width*height*3/2 bytes: a 640x480 frame is 460,800 bytes.
        shadowOf(((Camera1Source) cam.camera).camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The texture callback and the draw follow the preview callback, in the order a phone
        // delivers them for one frame.
        cam.onFrameAvailable(renderer.surfaceTexture);
        onGl(() -> renderer.onDrawFrame(null));
    }

    private void click(int id) {
        cam.findViewById(id).performClick();
        idle();
    }

    /** Records frames until the muxer has written a sample, so that a stop finishes the file. */
    private void awaitSamples() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // Reads wroteSamples under the muxer's stateLock, the same lock the muxer uses, so the
            // test sees the muxer's latest value.
            synchronized (renderer.muxer.stateLock) {
                if (renderer.muxer.wroteSamples) {
                    return;
                }
            }
            // Each try draws one more frame so the encoder has input. The limit is 300 tries about
            // 10 ms apart.
            frame();
            Thread.sleep(10);
        }
        fail("no sample was muxed");
    }

    /** Waits for the save thread; returns the screen then started. */
    private Intent started() throws InterruptedException {
        // peek does not consume the intent, so polling leaves it in place until
        // getNextStartedActivity takes it. The wait is at most 300 tries of 20 ms.
        for (int i = 0; i < 300 && shadowOf(cam).peekNextStartedActivity() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return shadowOf(cam).getNextStartedActivity();
    }

    private AlertDialog dialog(String tag) {
        idle();
        // Looks up the dialog by its fragment tag after idling, so the dialog the last click
        // posted has been shown.
        return (AlertDialog) ((DialogFragment) cam.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void yes(String tag) {
        dialog(tag).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private String ratio() {
        // The GL view's constraint ratio, such as "3:4", shows which aspect the screen applied.
        return ((ConstraintLayout.LayoutParams) cam.glView.getLayoutParams()).dimensionRatio;
    }

    private static String size(PreviewSize s) {
        return s.width + "x" + s.height;
    }

    private void tilt(float x, float y) {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // Sends one accelerometer event with gravity x and y and z at 0. A large x means the phone
        // lies on its side; a large y means it stands upright.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0f}).build());
    }

    /** Asks, explains, counts per permission; closing the camera error ends the screen. */
    @Test
    public void permissionsAreAskedExplainedAndCountedPerPermission() throws Exception {
        legacyCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        openScreen();
        // The first resume asks only for the camera, and the screen stays not resumed until that
        // permission is granted.
        assertArrayEquals(new String[] {CAMERA}, shadowOf(cam).getLastRequestedPermission().requestedPermissions);
        assertFalse(cam.resumed);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        controller.pause().resume(); // refused once: the explanation, and closing it asks again
        ShadowActivity.PermissionsRequest asked = shadowOf(cam).getLastRequestedPermission();
        yes("dlgPermExplain");
        // Closing the explanation produces a new request object, which shows the permission was
        // asked again.
        assertNotSame(asked, shadowOf(cam).getLastRequestedPermission());

        shadowOf(app).grantPermissions(CAMERA);
        controller.pause().resume();
        surfaceReady();
        // Both flags are true once the granted camera opens on a ready surface.
        assertTrue(cam.resumed && cam.ready);
        // The microphone has its own count: the first video shot asks at once.
        click(R.id.videoButton);
        click(R.id.shootButton);
        // Recording audio is asked on the first video shot, independent of how often the camera
        // was asked.
        assertArrayEquals(new String[] {RECORD_AUDIO}, shadowOf(cam).getLastRequestedPermission().requestedPermissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // With the rationale on, the next two shots show an explanation and the third shows the
        // error. Only the error has a visible neutral button, and only closing the error asks
        // nothing further.
        for (String tag : new String[] {"dlgPermExplain", "dlgPermExplain", "dlgPermError"}) {
            asked = shadowOf(cam).getLastRequestedPermission();
            click(R.id.shootButton);
            assertEquals(tag.equals("dlgPermError") ? View.VISIBLE : View.GONE, dialog(tag).getButton(BUTTON_NEUTRAL).getVisibility());
            yes(tag);
            assertEquals(tag.equals("dlgPermError"), asked == shadowOf(cam).getLastRequestedPermission());
        }
        // None of these refusals starts a recording or closes the screen.
        assertFalse(cam.recording || cam.isFinishing());

        shadowOf(app).denyPermissions(CAMERA); // camera: the third request, then the error
        controller.pause().resume();
        yes("dlgPermExplain");
        controller.pause().resume();
        yes("dlgPermError");
        // Closing the camera error finishes the activity, unlike the microphone error.
        assertTrue(cam.isFinishing());
    }

    /** Camera2 preview on the renderer's texture; settings come back from state and camPrefs. */
    @Test
    public void previewOpensFrontCameraAndSettingsComeBack() throws Exception {
        camera2("0", CameraCharacteristics.LENS_FACING_BACK, 0);
        camera2("1", CameraCharacteristics.LENS_FACING_FRONT, 0);
        shadowOf(app).grantPermissions(CAMERA);
        openScreen();
        surfaceReady();
        Camera2Controller c2 = (Camera2Controller) cam.camera;
        // The Camera2 session opens on a background thread, so the test polls for up to 250 tries
        // of 20 ms while running the main looper.
        for (int i = 0; i < 250 && c2.captureSession == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(cam.ready && c2.captureSession != null);
        // Id "1" is the front camera that the screen opens by default.
        assertEquals("1", c2.cameraId);
        assertSame(renderer.surfaceTexture, c2.surfaceTexture);
        assertEquals("3:4", ratio());
        assertEquals("1440x1080", size(c2.previewSize));
        // The default 3:4 aspect gives a 1440x1080 preview and a 640x480 frame buffer from SIZES.
        assertEquals("640x480", size(c2.frameSize));
        Surface yuv = c2.previewReader.getSurface(); // a frame to the YUV reader, then the shutter
        yuv.unlockCanvasAndPost(yuv.lockCanvas(null));
        // Running the controller's background looper delivers the posted frame, so the shutter has
        // YUV data to save.
        shadowOf(c2.backgroundThread.getLooper()).idle();
        click(R.id.shootButton);
        // An empty GL task waits until the GL work queued by the shutter has run.
        onGl(() -> { });
        // The saved preview is the 640-wide frame from the YUV reader, not the preview size.
        assertEquals(640, BitmapFactory.decodeFile(started().getStringExtra("previewPath")).getWidth());

        click(R.id.cameraButton);
        click(R.id.videoButton);
        click(R.id.aspectButton);
        ((ViewGroup) cam.findViewById(R.id.fx_container)).getChildAt(4).performClick();
        // recreate saves instance state, so the first pass checks settings restored from that
        // state.
        controller.recreate();
        found();
        // The second pass tears the screen down and opens it fresh, so the same values must come
        // back from camPrefs alone.
        for (int pass = 0; pass < 2; pass++) { // saved instance state, then camPrefs
            assertEquals(1, cam.mediaType);
            assertEquals("9:16", ratio());
            assertEquals(4, cam.selectedFx);
            // The camera switched earlier in this test must stay on the back camera in both
            // passes.
            assertFalse(cam.camera.isFrontFacing());
            assertTrue(cam.findViewById(R.id.videoButton).isSelected());
            if (pass == 0) {
                controller.pause().stop().destroy();
                openScreen();
            }
        }
    }

    /** Aspect, camera, mode and effect controls, and the face label. */
    @Test
    public void controlsChangeAspectCameraModeAndEffect() throws Exception {
        legacyCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(CAMERA);
        openScreen();
        surfaceReady();
        // The front camera is chosen by default.
        assertTrue(cam.camera.isFrontFacing());
        // Starting from 3:4, the aspect button cycles 9:16, 1:1, 3:4. The expected preview is the
        // size each aspect picks from SIZES.
        String[][] aspects = {{"9:16", "1920x1080"}, {"1:1", "1440x1080"}, {"3:4", "1440x1080"}};
        for (String[] aspect : aspects) {
            Camera before = ((Camera1Source) cam.camera).camera;
            click(R.id.aspectButton);
            assertEquals(aspect[0], ratio());
            assertEquals(aspect[1], size(cam.camera.previewSize));
            // Every aspect change opens a new legacy Camera object, and the screen is ready again
            // afterwards.
            assertNotSame(before, ((Camera1Source) cam.camera).camera);
            assertTrue(cam.ready);
        }
        click(R.id.cameraButton);
        // Ids follow legacyCameras: the back camera is id 0 and the front camera id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.cameraButton);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Camera before = ((Camera1Source) cam.camera).camera;
        click(R.id.videoButton); // both modes at 3:4: the camera stays
        assertSame(before, ((Camera1Source) cam.camera).camera);
        assertEquals(View.VISIBLE, cam.shootVideoImage.getVisibility());
        // The aspect is changed in video mode. Going back to photo still shows 3:4, so each mode
        // keeps its own aspect.
        click(R.id.aspectButton);
        click(R.id.photoButton);
        assertEquals("3:4", ratio());
        assertEquals("1440x1080", size(cam.camera.previewSize));

        ViewGroup thumbs = cam.findViewById(R.id.fx_container);
        thumbs.getChildAt(3).performClick();
        assertEquals(3, cam.selectedFx);
        // Effect 3 hides the portrait face label, and effect 0 shows it again.
        assertEquals(View.GONE, cam.faceStatusP.getVisibility());
        thumbs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, cam.faceStatusP.getVisibility());
        // The callback delivers a face count of 3, which appears in the label once the main looper
        // has run.
        cam.engine.callback(Engine.CALLBACK_NR_FACES, 3, 0, null, null); // as the native engine reports
        idle();
        assertEquals("Faces: 3", cam.faceStatusP.getText().toString());
        // Lying on its side moves the count to the landscape label and hides the portrait one.
        tilt(9.8f, 0f);
        assertEquals(View.GONE, cam.faceStatusP.getVisibility());
        assertEquals("Faces: 3", cam.faceStatusL.getText().toString());
    }

    /** Gravity decides the orientation, from the display's natural one; only changes are shown. */
    @Test
    public void orientationFollowsGravityAlongTheNaturalLongSide() throws Exception {
        legacyCameras(CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(CAMERA);
        openScreen();
        // Even steps expect the landscape label and odd steps the portrait one. The third step,
        // where y does not exceed x, still counts as landscape.
        float[][] gravity = {{9.8f, 0f}, {0f, 9.8f}, {6f, 6f}}; // on its side, upright, y not above x
        for (int i = 0; i < gravity.length; i++) {
            tilt(gravity[i][0], gravity[i][1]);
            assertEquals(i % 2 == 0, cam.faceStatusL.isShown() && !cam.faceStatusP.isShown());
        }
        controller.pause().stop().destroy();
        // A wide screen at rotation 0 is natural landscape, so the same gravity must now map the
        // other way.
        org.robolectric.RuntimeEnvironment.setQualifiers("w780dp-h360dp"); // a landscape-natural tablet
        openScreen();
        shadowOf(cam.getWindowManager().getDefaultDisplay()).setRotation(0); // wide at rotation 0
        tilt(0f, 9.8f);
        // Upright gravity on a landscape-natural display shows the landscape label, the reverse of
        // the phone case above.
        assertTrue(cam.faceStatusL.isShown());
        tilt(9.8f, 0f);
        assertTrue(cam.faceStatusP.isShown());
    }

    /** The shutter and a volume key each save the frame and open the saved photo. */
    @Test
    public void shutterAndVolumeKeySavePhotos() throws Exception {
        legacyCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(CAMERA);
        openScreen();
        surfaceReady();
        frame();
        // The app's preferences hold a "saves" counter, which each photo must raise by one.
        SharedPreferences prefs = (SharedPreferences) cam.getUserData().backing;
        int saves = prefs.getInt("saves", 0);
        for (int shot = 1; shot <= 2; shot++) {
            if (shot == 1) {
                click(R.id.shootButton);
            } else {
                // The volume key is consumed (returns true) and takes the same photo as the
                // shutter.
                assertTrue(cam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            }
            Intent saved = started();
            assertEquals(SavedPhotoActivity.class.getName(), saved.getComponent().getClassName());
            // The two shots are the first two rows, in order.
            ContentValues row = store.rows.get(shot - 1);
            assertEquals("content://media/external_primary/images/media/" + row.get("_id"), saved.getStringExtra("uri"));
            // The name is eight digits, an underscore, six digits, then ".jpg".
            assertTrue(row.getAsString("_display_name").matches("\\d{8}_\\d{6}\\.jpg"));
            assertTrue(new File(row.getAsString("_data")).length() > 0);
            // The saved-photo screen gets the private recorded.jpg file as its preview path
            // alongside the gallery uri.
            assertEquals(new File(cam.getFilesDir(), "recorded.jpg").getPath(), saved.getStringExtra("previewPath"));
            assertEquals(saves + shot, prefs.getInt("saves", 0));
            assertFalse(cam.recording);
        }
    }

    /** Video: start, label, stop by a second press or at 03:00, a refused gallery copy, and a recording dropped on leaving. */
    @Test
    public void videoRecordsUntilStoppedOrThreeMinutesAndIsDroppedOnLeaving() throws Exception {
        legacyCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // The fake microphone fills every read after 5 ms, so audio arrives at a steady pace while
        // frames are recorded.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5); // a microphone's pace
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        openScreen();
        surfaceReady();
        click(R.id.videoButton);
        // Take 0 stops by a second press, take 1 at the time limit, take 2 fails its gallery copy,
        // and take 3 is dropped on pause.
        for (int take = 0; take < 4; take++) {
            click(R.id.shootButton);
            onGl(() -> { });
            assertTrue(cam.recording && cam.shootVideoImage.isSelected() && cam.recView.isShown());
            assertNotNull(cam.recImage.getAnimation()); // the blinking dot
            // The renderer reports state 4 for the whole recording.
            assertEquals(4, renderer.state);
            File file = new File(renderer.outputPath);
            frame();
            if (take == 0) {
                assertEquals("00:00 / 03:00", cam.recText.getText().toString());
                // Moving the start back 65 s makes the label read 01:0x once a few frames are
                // drawn and the main looper has run.
                cam.recordStartTime -= 65000L;
                for (int i = 0; i < 5; i++) {
                    frame();
                }
                idle();
                assertTrue(cam.recText.getText().toString().matches("01:0\\d / 03:00")); // wall clock: 65 s and more
                awaitSamples();
                click(R.id.shootButton);
            } else if (take == 1) {
                awaitSamples();
                // Moving the renderer's start back by the limit makes it stop on its own, with no
                // second press.
                renderer.startTime -= CamRenderer.MAX_RECORDING_MS;
            } else if (take == 2) { // the gallery folder is a file, so the copy fails
                File folder = new File(Environment.getExternalStorageDirectory(), "Movies/PridatixCamera");
                // With a plain file where the Movies folder should be, the gallery copy cannot be
                // written.
                assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
                awaitSamples();
                click(R.id.shootButton);
            } else {
                controller.pause();
                // Pausing mid-take ends it at once: no recording, no file and no label remain.
                assertFalse(cam.recording || file.exists() || cam.recView.isShown());
                idle();
                assertNull(shadowOf(cam).getNextStartedActivity());
                // Only takes 0 and 1 reached the gallery. Take 2's copy failed and take 3 was
                // dropped.
                assertEquals(2, store.rows.size());
                return;
            }
            // One more frame is drawn after the stop before waiting for the save to open the video
            // screen.
            frame();
            Intent saved = started();
            assertEquals(SavedVideoActivity.class.getName(), saved.getComponent().getClassName());
            if (take == 2) { // the recording, now the only copy, is kept
                assertTrue(file.length() > 0);
                continue;
            }
            // Takes 0 and 1 own rows 0 and 1, in order.
            ContentValues row = store.rows.get(take);
            assertEquals("content://media/external_primary/video/media/" + row.get("_id"), saved.getStringExtra("uri"));
            assertTrue(row.getAsString("_display_name").endsWith(".mp4"));
            assertTrue(new File(row.getAsString("_data")).length() > 0);
            // After a successful copy the private recording is deleted.
            assertFalse(cam.recording || file.exists());
        }
    }

    /** Preview: tallest fitting height, narrowest ratio at least the aspect's; YUV buffer: same ratio. */
    @Test
    public void previewAndBufferSizesFollowTheAspectAndScreen() {
        legacyCameras(CAMERA_FACING_FRONT);
        openScreen();
        CameraController c = cam.camera;
        // The cap equals the 1080-pixel screen width.
        assertEquals(1080, c.maxPreviewHeight);
        // From SIZES at cap 1080, aspects 0 and 2 both pick 1440x1080 and aspect 1 picks
        // 1920x1080. A 720 cap drops to 960x720. The last case has no acceptable size.
        String[][] cases = { // aspect index, screen height cap, sizes offered, size chosen
                {"0", "1080", SIZES, "1440x1080"}, {"1", "1080", SIZES, "1920x1080"}, {"2", "1080", SIZES, "1440x1080"},
                {"0", "720", SIZES, "960x720"}, {"0", "2160", "640x480,3840x2160,1920x1080", "1920x1080"},
                {"2", "1080", "352x288,1080x1080", null}};
        for (String[] k : cases) {
            c.aspectIndex = Integer.parseInt(k[0]);
            c.maxPreviewHeight = Integer.parseInt(k[1]);
            assertEquals(Arrays.toString(k), k[3], chosen(() -> c.choosePreviewSize(sizes(k[2]))));
        }
        // The buffer must have the preview's ratio: a 1920x1080 preview gets 640x360 or 1280x720
        // as listed, a 640x480 preview keeps 640x480, and a 1280x720 preview offered only 640x480
        // gets none.
        String[][] buffers = { // preview, sizes offered, buffer chosen
                {"1920x1080", "1920x1080,1280x720,640x360,1440x1080", "640x360"},
                {"1920x1080", "1920x1080,1280x720,320x180", "1280x720"},
                {"640x480", "1920x1080,640x480,320x240", "640x480"}, {"1280x720", "640x480", null}};
        for (String[] k : buffers) {
            assertEquals(Arrays.toString(k), k[2], chosen(() -> CameraController.chooseBufferSize(sizes(k[1]), sizes(k[0]).get(0))));
        }
    }

    /** The size chosen, or null when the chooser finds none (it throws). */
    private static String chosen(Callable<PreviewSize> choice) {
        try {
            // Any exception from the chooser becomes null, which is how the tables express "no
            // size".
            return size(choice.call());
        } catch (Exception e) {
            return null;
        }
    }

    // Parses a comma-separated "WxH" list in its order, so the first entry of a single-size string
    // is that size.
    private static ArrayList<PreviewSize> sizes(String list) {
        ArrayList<PreviewSize> out = new ArrayList<>();
        for (String size : list.split(",")) {
            out.add(new PreviewSize(Integer.parseInt(size.split("x")[0]), Integer.parseInt(size.split("x")[1])));
        }
        return out;
    }

    /** Only the first camera of each facing is listed, and only cameras that can preview. */
    @Test
    public void cameraListKeepsTheFirstCameraOfEachFacing() throws Exception {
        // Four legacy cameras, two per facing, of which only ids 0 and 1 should be listed.
        legacyCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        openScreen();
        assertTrue(cam.camera instanceof Camera1Source);
        assertEquals("[0 false 90, 1 true 270]", list(cam.camera));
        controller.pause().stop().destroy();

        // Camera "0" offers only capability 8 and is dropped. "2" offers 0 and 8 and is kept,
        // while "3" and "4" repeat a facing already listed.
        camera2("0", CameraCharacteristics.LENS_FACING_BACK, 8); // depth output only
        camera2("1", CameraCharacteristics.LENS_FACING_BACK, 0);
        camera2("2", CameraCharacteristics.LENS_FACING_FRONT, 0, 8);
        camera2("3", CameraCharacteristics.LENS_FACING_FRONT, 0);
        camera2("4", CameraCharacteristics.LENS_FACING_BACK, 0);
        openScreen();
        assertTrue(cam.camera instanceof Camera2Controller);
        assertEquals("[1 false 90, 2 true 90]", list(cam.camera));
        // selectedCamera indexes the list, so 1 is the front camera "2".
        assertEquals(1, cam.camera.selectedCamera); // the front camera by default
    }

    // One "id frontFacing orientation" entry per listed camera, in list order.
    private static String list(CameraController c) {
        ArrayList<String> out = new ArrayList<>();
        for (CameraInfo ci : c.cameraInfos) {
            out.add(ci.cameraId + " " + ci.frontFacing + " " + ci.sensorOrientation);
        }
        return out.toString();
    }
}
