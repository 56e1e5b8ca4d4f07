/*
 * Drives VideoActivity under Robolectric: each test writes a small MP4 to external storage,
 * registers it in a content-provider media store, and opens the editor with that URI in the "uri"
 * extra. Shadows stand in for the media stack: DeviceExtractor serves interleaved samples per
 * selected track, DeviceRetriever always returns the frame at time 0, decoder() configs draw their
 * input into their output surface, and DeviceCodec with DeviceEgl turns each eglSwapBuffers into
 * one 8-byte encoder input. The static switches stalled and DeviceCodec.broken steer these codecs,
 * and setUp resets them with Engine.instance and the extractor's table. The tests then poll
 * through await until the UI reaches the expected state.
 */
package com.pridatix.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.*;
import android.net.Uri;
import android.opengl.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * Issue 6, the video editor, opened with a media-store video as the gallery opens it. The nested
 * shadows and DeviceShadows play the device's media hardware where Robolectric's lack it: an
 * extractor with sample times and an end, ImageReader frames with planes, a decoder drawing into its
 * output surface, an encoder fed through the EGL surface on its input surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoEditorTest.DeviceExtractor.class, VideoEditorTest.DeviceRetriever.class,
        DeviceShadows.DeviceImage.class, VideoEditorTest.DeviceCodec.class, VideoEditorTest.DeviceEgl.class,
        VideoEditorTest.DeviceEglExt.class})
public class VideoEditorTest {
    /** Each selected track has a 16-byte sample every 100 ms up to its duration, then ends. */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor {
        /**
         * Keyed by URI string; video() fills it and setUp clears it, and a URI missing here makes
         * setDataSource throw.
         */
        static final Map<String, MediaFormat[]> media = new HashMap<>();
        private MediaFormat[] tracks;
        private final List<Integer> selected = new ArrayList<>();
        /**
         * One index over all selected tracks: sample i belongs to selected track i % n and has
         * time (i / n) * 100 ms, so with tracks [0, 1] sample 5 is track 1 at 200 ms.
         */
        private int sample;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            if ((tracks = media.get(uri.toString())) == null) {
                throw new IOException("cannot read " + uri);
            }
        }

        @Implementation protected int getTrackCount() { return tracks.length; }
        @Implementation protected MediaFormat getTrackFormat(int index) { return tracks[index]; }
        @Implementation protected void selectTrack(int index) { selected.add(index); }
        /**
         * The mode is ignored and the time is rounded down to a 100 ms step: with two tracks,
         * seeking to 250000 µs gives step 2 and sample 4.
         */
        @Implementation protected void seekTo(long timeUs, int mode) { sample = (int) (timeUs / 100_000) * selected.size(); }
        @Implementation protected boolean advance() { return ++sample < end(); }
        @Implementation protected int getSampleTrackIndex() { return sample < end() ? selected.get(sample % selected.size()) : -1; }
        @Implementation protected long getSampleTime() { return sample < end() ? sample / selected.size() * 100_000L : -1; }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // The buffer is opened to 16 bytes even past the end; the -1 return is what marks the
            // end of stream.
            buffer.limit(offset + 16).position(offset);
            return sample < end() ? 16 : -1;
        }

        private int end() {
            // Uses the first selected track's duration only, so selectTrack must come first: 2000
            // ms and two tracks give 20 steps times 2, that is 40 samples.
            return (int) (tracks[selected.get(0)].getLong(MediaFormat.KEY_DURATION) / 100_000) * selected.size();
        }
    }

    /** A clip whose only sync frame is at 0: that frame is the closest one to any time. */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            // Both timeUs and params are ignored, so whatever time the app asks for, it gets what
            // was added at time 0 for the clip.
            return super.getFrameAtTime(0, option);
        }
    }

    /** An encoder with an input surface (frames come from DeviceEgl); broken, it fails mid-save. */
    @Implements(MediaCodec.class)
    public static class DeviceCodec extends DeviceShadows.DeviceEncoder {
        /**
         * The codec that asked for an input surface; encode() feeds it and the broken check only
         * fails it. Static because the EGL shadows are static.
         */
        static volatile MediaCodec encoder;
        /**
         * Set from eglPresentationTimeANDROID and read by the next swap, so each frame carries the
         * time set just before its swap.
         */
        static volatile long frameUs;
        static volatile boolean broken;

        @Implementation
        protected Surface createInputSurface() {
            encoder = codec;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Only the encoder throws, so decoding and preview frames keep going and the failure
            // arrives while a save is under way.
            if (broken && codec == encoder) {
                throw new IllegalStateException("encoder failed");
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        /** A frame drawn into the input surface: 8 bytes of output. */
        static void encode() {
            // Waits up to one second for an input buffer and queues 8 bytes of it at frameUs.
            encoder.queueInputBuffer(encoder.dequeueInputBuffer(1_000_000), 0, 8, frameUs, 0);
        }
    }

    @Implements(EGL14.class)
    public static class DeviceEgl extends ShadowEGL14 {
        /**
         * Any swap on any surface counts as one frame for the encoder; nothing is drawn.
         */
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            DeviceCodec.encode();
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class DeviceEglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            DeviceCodec.frameUs = timeNs / 1000;
            return true;
        }
    }

    /** While set, decoders keep their frames instead of drawing them into their output surface. */
    static volatile boolean stalled;

    /** A decoder that draws each decoded frame into its output surface (an ImageReader's). */
    static ShadowMediaCodec.CodecConfig decoder() {
        // Each call builds a new Codec, so the surface and kept count are never shared between
        // decoders.
        return new ShadowMediaCodec.CodecConfig(1024, 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            private Surface surface;
            // Frames received but not yet drawn; they build up while stalled is set or while no
            // surface was configured.
            private int kept;

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                this.surface = surface;
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // An input with nothing left, such as an empty end-of-stream buffer, adds no
                // frame.
                kept += in.hasRemaining() ? 1 : 0;
                out.put(in);
                // Each lock and post hands one image to the ImageReader behind the surface; once
                // stalled is cleared, the next process call flushes every held frame.
                for (; kept > 0 && !stalled && surface != null; kept--) {
                    surface.unlockCanvasAndPost(surface.lockCanvas(null));
                }
            }
        });
    }

    // Builds an MP4 box: a 4-byte big-endian size that counts the 8-byte header, the 4-byte type,
    // then the parts in order; a 16-byte body gives size 24.
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return ByteBuffer.allocate(out.size() + 8).putInt(out.size() + 8).put(type.getBytes()).put(out.toByteArray()).array();
    }

    // Writes each value as 4 big-endian bytes, the default order of ByteBuffer.
    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** An MP4 for the player: one 1280x720 avc1 track of n 16-byte sync samples, 100 ms apart. */
    static byte[] mp4(int n) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0x200), "isomavc1".getBytes());
        // The 78-byte entry starts zero-filled and only the listed offsets are written, with the
        // width at 24 and the height at 26.
        ByteBuffer entry = ByteBuffer.allocate(78).putShort(6, (short) 1).putShort(24, (short) 1280)
                .putShort(26, (short) 720).putInt(28, 0x480000).putInt(32, 0x480000).putShort(40, (short) 1)
                .putShort(74, (short) 24).putShort(76, (short) -1);
        byte[] avcC = box("avcC", new byte[] {1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE0, 0});
        byte[] moov = null;
        // Two passes: the first runs with mdat 0 only to learn the moov length; the loop update
        // then sets mdat to ftyp + moov + 8, the first byte after the mdat header, and the second
        // pass writes that offset into stco. Both moovs have the same length because every field
        // has a fixed width.
        for (int pass = 0, mdat = 0; pass < 2; pass++, mdat = ftyp.length + moov.length + 8) {
            // All n samples are 100 ticks long, sit in one chunk, and are 16 bytes each, matching
            // the 16-byte reads of DeviceExtractor.
            byte[] stbl = box("stbl", box("stsd", ints(0, 1), box("avc1", entry.array(), avcC)),
                    box("stts", ints(0, 1, n, 100)), box("stsc", ints(0, 1, 1, n, 1)),
                    box("stsz", ints(0, 16, n)), box("stco", ints(0, 1, mdat)));
            byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
                    box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
            // The duration n * 100 at 1000 ticks a second gives 2000 ms for n = 20.
            byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, n * 100, 0x55c40000)),
                    box("hdlr", ints(0, 0), "vide".getBytes(), new byte[13]), minf);
            moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, n * 100, 0x10000, 0x01000000, 0, 0), ints(matrix),
                    new byte[24], ints(2)), box("trak", box("tkhd", ints(7, 0, 0, 1, 0, n * 100, 0, 0, 0, 0),
                    ints(matrix), ints(1280 << 16, 720 << 16)), mdia));
        }
        // The outer box only concatenates the parts; copyOfRange drops its 8-byte header, and mdat
        // holds 16 * n zero bytes for the n samples.
        byte[] all = box("file", ftyp, moov, box("mdat", new byte[16 * n]));
        return Arrays.copyOfRange(all, 8, all.length);
    }

    private Context context;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        DeviceExtractor.media.clear();
        DeviceCodec.broken = false;
        stalled = false;
        Engine.instance = null; // a new engine stand-in, with nothing kept yet
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, "video/avc");
        // Lists a software AVC decoder, so a codec-list lookup for video/avc finds a name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setIsSoftwareOnly(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        // Registered by name and by mime type, so a decoder created either way draws its frames.
        ShadowMediaCodec.addDecoder("c2.android.avc.decoder", decoder());
        ShadowMediaCodec.addDecoder("video/avc", decoder());
    }

    @After
    public void tearDown() {
        // The encoder is a process-wide singleton, which outlives the test's activities.
        VideoEncoder.getInstance().cancel();
    }

    /** A media-store video with a video track (and an AAC track when audio) and a first frame. */
    private Uri video(long durationMs, boolean audio, boolean decodable) throws IOException {
        // Named after the row count, so each video in a test gets its own file.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/v" + store.rows.size() + ".mp4");
        file.getParentFile().mkdirs();
        // One 100 ms sample per step: 2000 ms gives 20 samples.
        Files.write(file.toPath(), mp4((int) (durationMs / 100)));
        Uri uri = Uri.parse("content://media/external_primary/file/" + store.add("video", file, 100));
        MediaFormat[] tracks = {MediaFormat.createVideoFormat("video/avc", 1280, 720),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)};
        for (MediaFormat track : tracks) {
            track.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        }
        // Drops the audio format when audio is false; both formats carry the duration in
        // microseconds.
        DeviceExtractor.media.put(uri.toString(), Arrays.copyOf(tracks, audio ? 2 : 1));
        if (decodable) {
            Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            // Only a decodable clip gets a frame for DeviceRetriever to return.
            ShadowMediaMetadataRetriever.addFrame(context, uri, 0, frame);
        }
        return uri;
    }

    /** Opens the editor as the gallery does and waits until it has loaded or shown a message. */
    private ActivityController<VideoActivity> open(Uri uri) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("uri", uri.toString());
        var controller = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class).putExtras(extras)).setup();
        VideoActivity a = controller.get();
        // Loading runs off the main thread; it ends when the cover hides or when a fragment such
        // as the error dialog is added.
        await(() -> !a.getCoverShown() || !a.getSupportFragmentManager().getFragments().isEmpty());
        return controller;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 5 ms real sleep for background threads and 10 ms of main-looper
        // time, then the final assert fails a condition that never came true.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idleFor(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View view, int dx) {
        // All three events share one timestamp; the down is at x 100 and the move and up at 100 +
        // dx, then 20 ms of idling runs the posted updates.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 100 : 100 + dx, 10, 0));
        }
        idleFor(20);
    }

    private static String labels(VideoActivity a) {
        return a.infoStartTime.getText() + " " + a.infoDuration.getText() + " " + a.infoEndTime.getText();
    }

    private static int icon(View button) {
        // The resource the background came from, which tells the play, pause, mute and unmute
        // icons apart.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static String message(VideoActivity a, String tag) {
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment with that tag is attached.
        return dialog == null ? null : dialog.requireArguments().getString("message");
    }

    /** Taps the message's button, and tells whether that closed the editor. */
    private static boolean closes(VideoActivity a, String tag) {
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work, so a finish() it calls is seen.
        shadowOf(Looper.getMainLooper()).idle();
        return a.isFinishing();
    }

    private static shadows.ShadowEngine engine() {
        // Valid only once the editor has created Engine.instance, which setUp clears.
        return Shadow.extract(Engine.instance);
    }

    /** Waits for the app's background tasks (the copy into the gallery too) and runs their results. */
    private static void joinTasks() throws InterruptedException {
        // Each app background thread is joined for up to 10 s, so their results are posted before
        // the looper runs them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof tasks.TaskThread) {
                thread.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the preview is back: the player ready again and the cover gone. */
    private static void awaitPreview(VideoActivity a) throws InterruptedException {
        await(() -> a.player != null && !a.getCoverShown());
    }

    @Test
    public void loadFillsTheStripAndPlaysFramesThroughTheEngine() throws Exception {
        // A 2000 ms clip with audio.
        VideoActivity a = open(video(2000, true, true)).get();
        assertEquals(Player.STATE_READY, a.player.getPlaybackState());
        assertFalse(a.progress.isShown());
        assertEquals("00:00 00:02 00:02", labels(a));
        // Thumbnails at even steps from 0, each the frame scaled by the engine.
        for (int i = 0; i < a.trimItems.size(); i++) {
            // Item i equals i times item 1, so the thumbnail times step evenly from 0; this needs
            // at least two items.
            assertEquals(i * (long) a.trimItems.get(1), (long) a.trimItems.get(i));
        }
        await(() -> {
            for (int i = 0; i < a.trimView.getChildCount(); i++) {
                ImageView image = a.trimView.getChildAt(i).findViewById(R.id.grid_entry_img);
                // Red means the thumbnail came from the red frame that video() added.
                if (((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) != Color.RED) {
                    return false;
                }
            }
            return a.trimView.getChildCount() == a.trimItems.size();
        });
        // The player's frames reach the engine through the ImageReader.
        await(() -> engine().frames > 0);
    }

    @Test
    public void unreadableTooShortAndUndecodableVideosShowTheirMessageAndCloseWithIt() throws Exception {
        // Id 99 is not in the extractor table, so opening throws; 900 ms makes a clip that is too
        // short; the last clip has no frame.
        Uri[] videos = {Uri.parse("content://media/external_primary/file/99"), video(900, false, true), video(2000, false, false)};
        String[] messages = {"Cannot open this video.", "This video is too short.", "The frames of this video cannot be decoded."};
        for (int i = 0; i < videos.length; i++) {
            VideoActivity a = open(videos[i]).get();
            assertEquals(messages[i], message(a, VideoActivity.TAG_OPENERR));
            assertNull(a.player);
            assertFalse(a.progress.isShown());
            assertTrue(closes(a, VideoActivity.TAG_OPENERR));
        }
    }

    @Test
    public void playPausesAtTheRightTrimEdgeAndRestartsFromTheLeftOne() throws Exception {
        VideoActivity a = open(video(2000, false, true)).get();
        // The right handle moves 40 px left, so the played range ends before the clip does.
        drag(a.rightTrim, -40);
        a.bPlay.performClick();
        assertEquals(R.drawable.pause, icon(a.bPlay));
        // Played from the left edge, the playhead follows up to the right edge, and stops there.
        idleFor(500);
        // Half a second in, the playhead has covered less than half of the strip.
        assertTrue(a.playheadBox.getLayoutParams().width < a.trimRange / 2);
        await(() -> !a.player.getPlayWhenReady());
        assertEquals(R.drawable.play, icon(a.bPlay));
        // Playback stops at or past playEndTime, which the drag put below 1800 ms.
        assertTrue(a.playPosition >= a.playEndTime && a.playEndTime < 1800);
        // The playhead box now ends at the right handle: the strip less 40 px, plus the playhead's
        // own width.
        assertEquals(a.trimRange - 40 + a.playhead.getWidth(), a.playheadBox.getLayoutParams().width);
        a.bPlay.performClick();
        idleFor(200);
        // Playing again from the stopped end restarts near the left edge.
        assertTrue(a.player.getCurrentPosition() < 500);
        a.bPlay.performClick();
        assertFalse(a.player.getPlayWhenReady());
        // A pause followed by play resumes from where it stopped.
        long position = a.player.getCurrentPosition();
        a.bPlay.performClick();
        assertTrue(a.player.getCurrentPosition() >= position);
        await(() -> a.player.getCurrentPosition() > position);
    }

    @Test
    public void handlesAndScrollUpdateTheTimesAndThePlayheadSeeks() throws Exception {
        // 200 s on a 302 px strip, 272 px of it shown: 662 ms a pixel; at most 3 min is shown.
        VideoActivity a = open(video(200_000, false, true)).get();
        // The shown range is capped at 3 minutes.
        assertEquals("00:00 03:00 03:00", labels(a));
        drag(a.leftTrim, 40);
        // 40 px times 662 ms is 26480 ms, shown as 00:26; 180000 minus 26480 leaves 153520 ms,
        // that is 02:33.
        assertEquals("00:26 02:33 03:00", labels(a));
        a.trimView.scrollBy(30, 0);
        assertEquals(28, a.scrollOffset);
        // 28 + 40 px gives 45016 ms (00:45), and the end moves by 28 px to 198536 ms (03:18).
        assertEquals("00:45 02:33 03:18", labels(a));
        drag(a.rightTrim, -40);
        // The end drops by 26480 ms to 172056 (02:52), leaving 127040 ms (02:07) between the
        // handles.
        assertEquals("00:45 02:07 02:52", labels(a));
        drag(a.playhead, -100);
        // 28 + 132 px is 105960 ms; the seek lands on the sync sample before it.
        await(() -> a.player.getCurrentPosition() == 105_900);
    }

    @Test
    public void effectAndMuteGoToTheEngineAndPlayerAndAreKept() throws Exception {
        ActivityController<VideoActivity> controller = open(video(2000, false, true));
        VideoActivity a = controller.get();
        LinearLayout effects = a.findViewById(R.id.fx_container);
        // The sixth effect in fx_container is chosen, and the engine gets its index 5.
        effects.getChildAt(5).performClick();
        assertEquals(5, engine().fx);
        assertTrue(effects.getChildAt(5).isSelected());
        assertFalse(effects.getChildAt(0).isSelected());
        a.bMute.performClick();
        assertEquals(0f, a.player.getVolume(), 0f);
        assertEquals(R.drawable.unmute, icon(a.bMute));
        // Running the full teardown stores the choices in the preferences read below.
        controller.pause().stop().destroy();
        var prefs = context.getSharedPreferences("videoPrefs", 0);
        assertEquals(5, prefs.getInt("fx", 0));
        assertTrue(prefs.getBoolean("isMuted", false));
    }

    @Test
    public void saveEncodesTheTrimmedRangeWithItsSoundAndOpensTheSavedVideo() throws Exception {
        VideoActivity a = open(video(2000, true, true)).get();
        drag(a.leftTrim, 40);
        drag(a.rightTrim, -40);
        int previewFrames = engine().frames;
        // Starting the save releases the player at once.
        a.bSave.performClick();
        assertNull(a.player);
        // Commits the pending dialog transaction, so progressDialog exists.
        a.getSupportFragmentManager().executePendingTransactions();
        ProgressBar bar = a.progressDialog.progressBar;
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent saved = shadowOf(a).getNextStartedActivity();
        assertEquals(SavedVideoActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("content://media/external_primary/video/media/2", saved.getStringExtra("uri"));
        assertFalse(saved.getBooleanExtra("isMuted", true));
        assertTrue(a.isFinishing());
        // 294..1705 ms: 15 frames went through the engine into the encoder (8 bytes each), and the
        // 15 audio samples of that range (16 bytes each) were muxed with them.
        assertTrue(engine().frames - previewFrames >= 15);
        // The saved row's file holds 15 × 8 + 15 × 16 = 360 bytes.
        assertEquals(15 * 8 + 15 * 16, new File(store.rows.get(1).getAsString("_data")).length());
        assertTrue(bar.getProgress() > 990);
    }

    @Test
    public void failedOrCancelledSaveBringsThePreviewBack() throws Exception {
        VideoActivity a = open(video(2000, false, true)).get();
        // The encoder fails: the failure is told and the preview comes back.
        DeviceCodec.broken = true;
        a.bSave.performClick();
        awaitPreview(a);
        assertEquals("Saving failed.", message(a, "SaveError"));
        // No progress dialog is left once the failure message is shown.
        assertNull(a.progressDialog);
        DeviceCodec.broken = false;
        // Cancel while the first frame is awaited: the encoder stops and is idle.
        stalled = true;
        a.bSave.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.progressDialog.dialogView.findViewById(R.id.save_progress_cancel).performClick();
        VideoEncoder encoder = VideoEncoder.getInstance();
        assertEquals(0, encoder.state);
        assertNull(encoder.encodeThread);
        awaitPreview(a);
        stalled = false;
        // Cancel just as the encoder finishes: its result is dropped.
        a.bSave.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // Polls for up to about 2 s of real time until the encoder reports state 3.
        for (int i = 0; i < 1000 && encoder.state != 3; i++) {
            Thread.sleep(2);
        }
        a.progressDialog.dialogView.findViewById(R.id.save_progress_cancel).performClick();
        // Time for a copy to the gallery, wrongly started by that result, to report back.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            idleFor(10);
        }
        awaitPreview(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // Cancel while the copy into the gallery waits on the store's lock: the output goes, the
        // copy fails and its result is dropped.
        int rows = store.rows.size();
        // Holding the store's monitor holds up the copy into the gallery until the block ends.
        synchronized (store) {
            a.bSave.performClick();
            // Cancel is pressed only once the encode thread is gone.
            await(() -> encoder.encodeThread == null);
            a.progressDialog.dialogView.findViewById(R.id.save_progress_cancel).performClick();
        }
        joinTasks();
        awaitPreview(a);
        // No row was added for the cancelled save.
        assertEquals(rows, store.rows.size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedEncoderStartShowsItsMessageAndTheEditorStays() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {}

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Configuring the encoder throws, so the save fails before any frame is encoded.
                throw new IllegalStateException("no such encoder");
            }
        }));
        VideoActivity a = open(video(2000, false, true)).get();
        a.bSave.performClick();
        // The encoder is back in state 0 right after the click.
        assertEquals(0, VideoEncoder.getInstance().state);
        awaitPreview(a);
        assertEquals("The video encoder could not be started.", message(a, "SaveError"));
        // Closing this message leaves the editor open.
        assertFalse(closes(a, "SaveError"));
    }

    @Test
    public void saveRunningOrEndedWhileTheEditorIsRecreatedIsPickedUp() throws Exception {
        Uri uri = video(2000, false, true);
        ActivityController<VideoActivity> controller = open(uri);
        stalled = true;
        controller.get().bSave.performClick();
        // Recreated while the stalled save is still running.
        controller.recreate();
        VideoActivity a = controller.get();
        await(() -> a.videoInfo != null);
        List<Fragment> dialogs = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        // Only the progress dialog is attached, and it is the one the new editor holds.
        assertEquals(1, dialogs.size());
        assertSame(dialogs.get(0), a.progressDialog);
        assertNull(a.player);
        stalled = false;
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Once the saved video is opened, the progress dialog is gone.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dlgSaveProgress"));
        // A save that failed while the editor was away is told when it comes back.
        ActivityController<VideoActivity> second = open(uri);
        stalled = true;
        second.get().bSave.performClick();
        Bundle state = new Bundle();
        // The editor is destroyed after saving its state, so no editor exists while the encoder
        // fails.
        second.pause().stop().saveInstanceState(state).destroy();
        DeviceCodec.broken = true;
        await(() -> VideoEncoder.getInstance().state == 3);
        // A new editor is built from the saved state and must show the failure.
        VideoActivity b = Robolectric.buildActivity(VideoActivity.class, second.getIntent()).setup(state).get();
        assertEquals("Saving failed.", message(b, "SaveError"));
        awaitPreview(b);
        assertNull(b.getSupportFragmentManager().findFragmentByTag("dlgSaveProgress"));
        DeviceCodec.broken = false;
        stalled = false;
        // Re-created while the copy into the gallery waits on the store's lock: the new editor
        // shows the save, and the copy's result reaches it.
        int rows = store.rows.size();
        ActivityController<VideoActivity> third = open(uri);
        VideoActivity c;
        synchronized (store) {
            third.get().bSave.performClick();
            await(() -> VideoEncoder.getInstance().encodeThread == null);
            third.recreate();
            c = third.get();
            // The new editor holds only the progress dialog while the copy is held up.
            assertEquals(List.of(c.progressDialog), c.getSupportFragmentManager().getFragments());
            assertNull(c.player);
        }
        // Leaving the block lets the copy finish, and its result closes the new editor.
        await(c::isFinishing);
        // Re-created before the editor took the encoder's result: only the new editor copies it.
        ActivityController<VideoActivity> fourth = open(uri);
        fourth.get().bSave.performClick();
        // The encode thread ends before the recreate, so its result reaches the new editor.
        VideoEncoder.getInstance().encodeThread.join(10_000);
        fourth.recreate();
        VideoActivity d = fourth.get();
        await(d::isFinishing);
        joinTasks();
        // The third and fourth saves each add one row; the failed save added none.
        assertEquals(rows + 2, store.rows.size());
    }
}
