/*
 * Robolectric tests drive SavedVideoActivity through the same intent the editor sends, and check
 * playback, mute, share, delete, the sound dialog and the audio save. Each test builds a small MP4
 * on disk with mp4() and registers it in FakeMediaStore through video(), which also gives
 * DeviceExtractor the track formats the screen should see for that uri. setUp resets the shared
 * static state (extractor sources, the main-thread open count, Engine.instance and encoderGate) so
 * tests stay independent. Background work is awaited with poll and waitFor, which advance the
 * paused main looper in 10 ms steps and sleep briefly so worker threads can run.
 */
package com.pridatix.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.media3.common.Player;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Issue 7: the saved video screen, opened with "uri" and "isMuted" as the editor opens it. The
 * device: a small MP4 (written here) in FakeMediaStore for ExoPlayer, AAC and AVC codecs in
 * ShadowMediaCodec, DeviceExtractor for MediaExtractor (Robolectric's selects one track only), and
 * the engine stand-in, which keeps its sound-effect speeds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedVideoTest.DeviceExtractor.class)
public class SavedVideoTest {
    /**
     * MIME type of the accepted audio tracks and of the registered codecs; tracks with another
     * audio MIME are used to check that the sound feature is refused.
     */
    static final String AAC = "audio/mp4a-latm";
    /**
     * Duration every video track reports; progress bars count thousandths of it, so one tick is
     * 3000 us.
     */
    static final long DURATION_US = 3_000_000L;
    static final long AUDIO_STEP_US = 23220; // 1024 samples at 44.1 kHz
    /**
     * Sample counts and byte sizes shared by mp4() and DeviceExtractor; 90 video frames over 3 s
     * give 33333 us a frame, and 130 audio frames at 23220 us end near 3.02 s.
     */
    static final int VIDEO_FRAMES = 90, VIDEO_SIZE = 500, AUDIO_FRAMES = 130, AUDIO_SIZE = 300, ENCODED_SIZE = 64;
    /**
     * Each AAC encode takes one permit; setUp and tearDown release a million so encoding never
     * waits, and a test that drains it and releases N holds the encoder after N frames.
     */
    static final Semaphore encoderGate = new Semaphore(0);

    /** The device's extractor over the tracks registered for a uri: every selected track, in time order. */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor {
        /**
         * Track formats keyed by uri string, filled by video(); a uri missing here makes
         * setDataSource throw the way a failed open does.
         */
        static final Map<String, List<MediaFormat>> sources = new HashMap<>();
        /**
         * Counts setDataSource calls made on the main looper thread; volatile because worker
         * threads open extractors too, and the tests expect zero.
         */
        static volatile int mainThreadOpens;
        private List<MediaFormat> tracks;
        /**
         * Track indexes passed to selectTrack, in call order; only these tracks are read, and on
         * equal sample times the one selected earlier wins.
         */
        private final List<Integer> selected = new ArrayList<>();
        /**
         * Per-track count of samples already consumed; a sample's time is this count times the
         * track's step.
         */
        private int[] next;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            mainThreadOpens += Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
            tracks = sources.get(uri.toString());
            if (tracks == null) {
                throw new IOException("Failed to instantiate extractor.");
            }
            // Every track starts at its first sample, selected or not.
            next = new int[tracks.size()];
        }

        @Implementation protected final int getTrackCount() { return tracks.size(); }
        /**
         * Hands out a copy, so a caller that changes the format leaves the registered one
         * unchanged.
         */
        @Implementation protected MediaFormat getTrackFormat(int t) { return new MediaFormat(tracks.get(t)); }
        @Implementation protected void selectTrack(int t) { selected.add(t); }
        /**
         * Every sample is reported as a sync sample, so any seek target lands on a key frame.
         */
        @Implementation protected int getSampleFlags() { return MediaExtractor.SAMPLE_FLAG_SYNC; }
        @Implementation protected void release() {}

        private boolean video(int t) {
            return tracks.get(t).getString(MediaFormat.KEY_MIME).startsWith("video");
        }

        /**
         * The video step is 3_000_000 / 90 = 33333 us by integer division; the audio step is a
         * fixed 23220 us.
         */
        private long step(int t) {
            return video(t) ? DURATION_US / VIDEO_FRAMES : AUDIO_STEP_US;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            // Among the selected tracks that still have samples, picks the one whose next sample
            // time is earliest, or returns -1 when all are done. Example: with video at sample 1
            // (33333 us) and audio at sample 1 (23220 us), audio comes first.
            int found = -1;
            for (int t : selected) {
                if (next[t] < (video(t) ? VIDEO_FRAMES : AUDIO_FRAMES)
                        && (found < 0 || next[t] * step(t) < next[found] * step(found))) {
                    found = t;
                }
            }
            return found;
        }

        @Implementation
        protected long getSampleTime() {
            int t = getSampleTrackIndex();
            // -1 marks the end of the stream, as MediaExtractor does.
            return t < 0 ? -1 : next[t] * step(t);
        }

        /** Video samples are bytes 'V', audio ones 'A'; as on a device, position is offset, limit the end. */
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int t = getSampleTrackIndex();
            if (t < 0) {
                return -1;
            }
            byte[] sample = new byte[video(t) ? VIDEO_SIZE : AUDIO_SIZE];
            Arrays.fill(sample, (byte) (video(t) ? 'V' : 'A'));
            // clear resets the limit to capacity before writing at offset; flip then sets the
            // limit to offset plus the sample size, and the position moves back to offset. A
            // buffer smaller than offset + size throws BufferOverflowException.
            buffer.clear().position(offset);
            buffer.put(sample).flip().position(offset);
            return sample.length;
        }

        @Implementation
        protected boolean advance() {
            // Consumes the current earliest sample, then reports whether any selected track still
            // has one.
            int t = getSampleTrackIndex();
            if (t >= 0) {
                next[t]++;
            }
            return getSampleTrackIndex() >= 0;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            for (int t = 0; t < next.length; t++) {
                // Every track jumps to the sample at or before timeUs, whatever the mode; for
                // example, 1_000_000 us puts video at sample 30 and audio at sample 43.
                next[t] = (int) (timeUs / step(t));
            }
        }
    }

    /**
     * Every screen opened by open(), so tearDown can close those a test left running.
     */
    private final List<ActivityController<SavedVideoActivity>> controllers = new ArrayList<>();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        // Registers FakeMediaStore under the authority media, which is the authority in the
        // content uris that video() builds.
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        DeviceExtractor.sources.clear();
        DeviceExtractor.mainThreadOpens = 0;
        Engine.instance = null; // a new engine stand-in, with no sound-effect speeds kept yet
        // Draining before releasing keeps permits left over from the previous test from piling up.
        encoderGate.drainPermits();
        encoderGate.release(1_000_000);
        // These codec list entries let the screen find AAC and AVC decoders by MIME type.
        addDecoderInfo("c2.device.aac.decoder", AAC);
        addDecoderInfo("c2.device.avc.decoder", "video/avc");
        // An AAC frame decodes to 1024 stereo 16-bit samples and encodes to ENCODED_SIZE bytes.
        ShadowMediaCodec.CodecConfig aacDecoder = new ShadowMediaCodec.CodecConfig(2048, 4096, (in, out) -> out.put(new byte[4096]));
        // Registered under both the codec name and the MIME type, so the decoder gets this config
        // however it is created.
        ShadowMediaCodec.addDecoder("c2.device.aac.decoder", aacDecoder);
        ShadowMediaCodec.addDecoder(AAC, aacDecoder);
        // The encoder waits for an encoderGate permit for each frame before writing its
        // ENCODED_SIZE bytes, which lets a test hold a save midway.
        ShadowMediaCodec.addEncoder(AAC, new ShadowMediaCodec.CodecConfig(8192, 1024, (in, out) -> {
            encoderGate.acquireUninterruptibly();
            out.put(new byte[ENCODED_SIZE]);
        }));
    }

    @After
    public void tearDown() {
        // Frees any encoder still held so worker threads can finish before their screens are
        // destroyed.
        encoderGate.release(1_000_000);
        for (ActivityController<SavedVideoActivity> controller : controllers) {
            // Screens a test has already destroyed are skipped; the rest go through pause, stop
            // and destroy in that order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    static void addDecoderInfo(String name, String mime) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(mime.startsWith("video") ? MediaFormat.createVideoFormat(mime, 1280, 720) : audio(mime, 2));
        if (mime.startsWith("video")) {
            // Video decoders advertise the flexible YUV 4:2:0 color format; audio ones use the
            // 44.1 kHz stereo format from audio().
            caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
    }

    /**
     * Concatenates items big-endian: an Integer as 4 bytes, a Short as 2, a Byte as 1, a String as
     * its default-charset bytes and anything else as a byte[] (other types throw
     * ClassCastException). The 100_000-byte buffer bounds the output; the largest call, the whole
     * file, is the 84_008-byte mdat plus ftyp and moov.
     */
    static byte[] bytes(Object... items) {
        ByteBuffer out = ByteBuffer.allocate(100_000);
        for (Object item : items) {
            if (item instanceof Integer) {
                out.putInt((Integer) item);
            } else if (item instanceof Short) {
                out.putShort((Short) item);
            } else if (item instanceof Byte) {
                out.put((Byte) item);
            } else {
                out.put(item instanceof String ? ((String) item).getBytes() : (byte[]) item);
            }
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    static byte[] box(String type, Object... items) {
        // An ISO box is a 4-byte size that counts its own 8-byte header, then a 4-byte type, then
        // the body; an empty body gives size 8.
        byte[] body = bytes(items);
        return bytes(8 + body.length, type, body);
    }

    /**
     * Shared by the tkhd and mvhd boxes.
     */
    static final byte[] MATRIX = bytes(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);

    /**
     * Builds one track whose samples all sit in a single chunk: stts gives count samples of delta
     * ticks, stsc one chunk holding all count, stsz one fixed size and stco the chunk's file
     * offset. The mdhd duration is count * delta, so video lasts 90 * 1000 / 30000 = 3 s.
     */
    static byte[] trak(int id, String handler, byte[] header, byte[] entry, int scale, int count, int delta, int size, int offset) {
        return box("trak", box("tkhd", 7, 0, 0, id, 0, 3000, new byte[8], 0, 0, MATRIX, 1280 << 16, 720 << 16),
                box("mdia", box("mdhd", 0, 0, 0, scale, count * delta, (short) 0x55c4, (short) 0),
                        box("hdlr", 0, 0, handler, new byte[13]),
                        box("minf", header, box("stbl", box("stsd", 0, 1, entry), box("stts", 0, 1, count, delta),
                                        box("stsc", 0, 1, 1, count, 1), box("stsz", 0, size, count), box("stco", 0, 1, offset)))));
    }

    /** 3 s of AVC 1280x720 at 30 fps and AAC 44.1 kHz stereo, blank and silent. */
    static byte[] mp4() {
        byte[] avc1 = box("avc1", new byte[6], (short) 1, new byte[16], (short) 1280, (short) 720, 0x480000, 0x480000, 0,
                (short) 1, new byte[32], (short) 0x18, (short) -1, box("avcC", 0x0142c01f, (short) 0xffe0, (byte) 0));
        byte[] esds = box("esds", 0, (byte) 3, (byte) 25, (short) 0, (byte) 0, (byte) 4, (byte) 17, (byte) 0x40, (byte) 0x15,
                new byte[3], 128000, 128000, (byte) 5, (byte) 2, (short) 0x1210, (byte) 6, (byte) 1, (byte) 2);
        byte[] mp4a = box("mp4a", new byte[6], (short) 1, new byte[8], (short) 2, (short) 16, 0, 44100 << 16, esds);
        byte[] ftyp = box("ftyp", "isom", 0x200, "isom", "mp41");
        byte[] moov = new byte[0];
        // Two passes are needed because the chunk offsets depend on moov's length, which the first
        // pass measures; every field has a fixed width, so the second pass builds a moov of the
        // same length with the right offsets.
        for (int pass = 0; pass < 2; pass++) {
            // Samples start after ftyp, moov and mdat's 8-byte header.
            int offset = ftyp.length + moov.length + 8;
            moov = box("moov", box("mvhd", 0, 0, 0, 1000, 3000, 0x10000, (short) 0x100, new byte[10], MATRIX, new byte[24], 3),
                    trak(1, "vide", box("vmhd", 1, 0, (short) 0), avc1, 30000, VIDEO_FRAMES, 1000, VIDEO_SIZE, offset),
                    trak(2, "soun", box("smhd", 0, 0), mp4a, 44100, AUDIO_FRAMES, 1024, AUDIO_SIZE, offset + VIDEO_FRAMES * VIDEO_SIZE));
        }
        // mdat holds 45000 video bytes plus 130 * 300 = 39000 audio bytes, matching the sample
        // tables.
        return bytes(ftyp, moov, box("mdat", new byte[VIDEO_FRAMES * VIDEO_SIZE + AUDIO_FRAMES * AUDIO_SIZE]));
    }

    static MediaFormat audio(String mime, int channels) {
        return MediaFormat.createAudioFormat(mime, 44100, channels);
    }

    /** A saved video in the media store; the extractor sees a 3 s AVC track, rotated 90, then the given ones. */
    Uri video(MediaFormat... audioTracks) throws IOException {
        // The name uses the store's row count, so clips added one after another get distinct
        // files.
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/PridatixCamera/clip" + store.rows.size() + ".mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), mp4());
        // The extractor's view is set here and is not read from the file: video first, rotated 90
        // with a 3 s duration, then the given audio formats.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, DURATION_US);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        List<MediaFormat> tracks = new ArrayList<>(List.of(video));
        tracks.addAll(List.of(audioTracks));
        // The value store.add returns becomes the last segment of the content uri, and the same
        // string keys DeviceExtractor.sources.
        Uri uri = Uri.parse("content://media/external_primary/video/media/" + store.add("video", file, 1000));
        DeviceExtractor.sources.put(uri.toString(), tracks);
        return uri;
    }

    /** Runs the main looper (10 ms a step) until the condition holds or the steps run out. */
    static boolean poll(int steps, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step; the real 5 ms sleep gives worker threads
        // time, and the looper's clock moves 10 ms so that timed main-thread work runs.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 800 steps allow up to 8 s of looper time and at least 4 s of real sleep before the
        // assertion fails.
        assertTrue(poll(800, condition));
    }

    /** Opens the screen as the video editor does and waits until the video's info has arrived. */
    SavedVideoActivity open(Uri uri, boolean muted) throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SavedVideoActivity.class);
        intent.putExtra("uri", uri.toString());
        intent.putExtra("isMuted", muted);
        ActivityController<SavedVideoActivity> controller = Robolectric.buildActivity(SavedVideoActivity.class, intent).setup();
        controllers.add(controller);
        SavedVideoActivity activity = controller.get();
        // Waits until either the info has arrived or an error fragment tagged Error is shown;
        // missingTracks relies on the second case.
        waitFor(() -> activity.videoInfo != null || activity.getSupportFragmentManager().findFragmentByTag("Error") != null);
        return activity;
    }

    SavedVideoActivity openStereo() throws Exception {
        return open(video(audio(AAC, 2)), false);
    }

    static Map<String, Float> speeds() {
        // The speeds map kept by the shadow of Engine.instance; tests look up its AudioPlayer and
        // AudioThread entries.
        return Shadow.<shadows.ShadowEngine>extract(Engine.instance).speeds;
    }

    static int icon(View button) {
        // The resource id the button's background drawable was loaded from, which tells the play,
        // pause and sound icons apart.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** A finger put down at from, moved and lifted at to (fractions of the bar's width). */
    static void drag(SeekBar bar, float from, float to) {
        // Sends down at from, then move and up at to, 1 ms apart at y = 1; x is the width times
        // the fraction, so 0.7 on a 1000 px bar is x = 700.
        long t = SystemClock.uptimeMillis();
        for (int action = 0; action < 3; action++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + action, new int[] {MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}[action], bar.getWidth() * (action == 0 ? from : to), 1, 0));
        }
    }

    static AlertDialog shownDialog() {
        // Idling first lets a dialog posted by a click appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean threadAlive(String name) {
        // Matches by thread name or by the simple name of the Thread subclass, so worker threads
        // are found either way.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> (t.getName().equals(name) || t.getClass().getSimpleName().equals(name)) && t.isAlive());
    }

    @Test
    public void openReadsInfoOffTheMainThreadAndPlaysOnTheTextureView() throws Exception {
        SavedVideoActivity activity = openStereo();
        // No extractor may have been opened on the main thread while the info was read.
        assertEquals(0, DeviceExtractor.mainThreadOpens);
        // A 3_000_000 us duration formats as 00:03.
        assertEquals("00:03", activity.durationText.getText().toString());
        assertEquals("00:00", activity.positionText.getText().toString());
        assertEquals(View.VISIBLE, activity.audioButton.getVisibility());
        boolean[] firstFrame = {false};
        activity.player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                firstFrame[0] = true;
            }
        });
        // The device makes the TextureView's surface available; the player draws on it.
        activity.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Playback on this surface must get past 300 ms.
        waitFor(() -> firstFrame[0] && activity.player.isPlaying() && activity.player.getCurrentPosition() > 300);
    }

    @Test
    public void playPauseSeekReplayAndResume() throws Exception {
        SavedVideoActivity activity = openStereo();
        // Playback starts by itself; the test waits until a full second shows.
        waitFor(() -> activity.positionText.getText().toString().equals("00:01"));
        long position = activity.player.getCurrentPosition();
        // Progress is thousandths of 3000 ms, so 1200 ms gives about 400; 40 ticks of slack cover
        // updates between the two reads.
        assertEquals(position * 1000 / 3000, activity.getSeekBar().getProgress(), 40);
        activity.playButton.performClick();
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, icon(activity.playButton));
        activity.playButton.performClick();
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, icon(activity.playButton));

        // Dragging pauses and seeks to the bar's thousandths of the duration.
        drag(activity.getSeekBar(), 0.2f, 0.7f);
        int progress = activity.getSeekBar().getProgress();
        assertFalse(activity.player.getPlayWhenReady());
        // A drag ending at progress 700 seeks to exactly 2100 ms and shows 00:02.
        assertEquals(progress * 3000 / 1000, activity.player.getCurrentPosition());
        assertEquals(String.format("00:%02d", progress * 3 / 1000), activity.positionText.getText().toString());

        // After the end, Play starts from the beginning.
        drag(activity.getSeekBar(), 0.9f, 0.98f);
        activity.playButton.performClick();
        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(R.drawable.ic_play, icon(activity.playButton));
        activity.playButton.performClick();
        // Play after STATE_ENDED seeks to 0 before it plays.
        assertEquals(0, activity.player.getCurrentPosition());
        waitFor(() -> activity.player.isPlaying() && activity.player.getCurrentPosition() > 500);

        // Leaving and coming back goes on at the same position.
        position = activity.player.getCurrentPosition();
        // Stopping releases the player; coming back builds a new one at the kept position, within
        // 50 ms, and still playing.
        controllers.get(0).pause().stop();
        assertNull(activity.player);
        controllers.get(0).restart().start().resume();
        assertEquals(position, activity.player.getCurrentPosition(), 50);
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void muteTogglesVolumeAndIconAndIsKept() throws Exception {
        SavedVideoActivity activity = open(video(audio(AAC, 2)), true);
        // isMuted true in the intent starts at volume 0 with the sound-off icon.
        assertEquals(0f, activity.player.getVolume(), 0f);
        assertEquals(R.drawable.ic_video_sound_off, icon(activity.muteButton));
        activity.muteButton.performClick();
        assertEquals(1f, activity.player.getVolume(), 0f);
        assertEquals(R.drawable.ic_video_sound_on, icon(activity.muteButton));
        controllers.get(0).pause().stop().destroy();
        // Destroying stores the toggled state under videoPrefs; the default of true means a
        // missing key also fails the check.
        assertFalse(activity.getSharedPreferences("videoPrefs", 0).getBoolean("isMuted", true));
    }

    @Test
    public void shareSendsTheVideoAndDeleteRemovesItAfterYes() throws Exception {
        Uri uri = video(audio(AAC, 2));
        SavedVideoActivity activity = open(uri, false);
        activity.shareButton.performClick();
        // Share starts a chooser around ACTION_SEND whose type is the video track's MIME and whose
        // stream is the opened uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/avc", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        activity.deleteButton.performClick();
        // Delete asks first; Yes removes the store row and finishes the screen.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.rows.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundDialogPlaysTheSoundAloneWithProgressAndPitchAndCloseStopsIt() throws Exception {
        SavedVideoActivity activity = openStereo();
        activity.audioButton.performClick();
        // Opening the sound dialog pauses video playback.
        assertFalse(activity.player.getPlayWhenReady());
        PlaybackDialogFragment dialog = activity.audioDialog;
        waitFor(() -> dialog.positionSeekBar != null && dialog.positionSeekBar.getProgress() > 0);
        // The bar shows a decoded frame's time in thousandths of the duration.
        int shown = dialog.positionSeekBar.getProgress();
        // Inverts the progress formula: frame is shown * 3000 us divided by the frame step and
        // rounded up, and the assertion holds only if the progress came from a whole frame's time.
        // For shown 147, 441000 / 23220 rounds up to 19, and 19 * 23220 * 1000 / 3_000_000 = 147.
        long frame = (shown * 3000L + AUDIO_STEP_US - 1) / AUDIO_STEP_US;
        assertEquals(shown, frame * AUDIO_STEP_US * 1000 / DURATION_US);

        drag(dialog.pitchSeekBar, 0.5f, 0.25f);
        // Pitch is the progress in thousandths plus 0.5; the player takes it first, then the
        // engine's AudioPlayer entry.
        float pitch = dialog.pitchSeekBar.getProgress() / 1000f + 0.5f;
        assertEquals(pitch, activity.audioPlayer.pitch, 1e-6f);
        waitFor(() -> Float.valueOf(pitch).equals(speeds().get("AudioPlayer")));

        dialog.getView().findViewById(R.id.button_close).performClick();
        assertNull(activity.audioPlayer);
        assertNull(activity.audioDialog);
        speeds().clear();
        // After the map is cleared, 50 polled steps must pass with no AudioPlayer thread and no
        // new speed set, showing that playback really stopped.
        assertFalse(poll(50, () -> threadAlive("AudioPlayer") || speeds().containsKey("AudioPlayer")));
    }

    @Test
    public void saveWritesTheEditedCopyAtThePitchAndOpensIt() throws Exception {
        SavedVideoActivity activity = openStereo();
        activity.audioButton.performClick();
        PlaybackDialogFragment dialog = activity.audioDialog;
        waitFor(() -> dialog.getView() != null);
        drag(dialog.pitchSeekBar, 0.5f, 0.9f);
        float pitch = activity.audioPlayer.pitch;
        // A drag to 0.9 of the bar gives a pitch above 1.5.
        assertTrue(pitch > 1.5f);
        dialog.getView().findViewById(R.id.button_check).performClick();
        assertNotNull(activity.saveProgressDialog);
        waitFor(activity::isFinishing);

        // The save's AudioThread uses the same pitch the dialog chose.
        assertEquals(pitch, speeds().get("AudioThread"), 0f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedVideoActivity.class.getName(), next.getComponent().getClassName());
        // The copy is a second store row, and the next screen opens it unmuted.
        assertEquals(2, store.rows.size());
        assertEquals("content://media/external_primary/video/media/2", next.getStringExtra("uri"));
        assertFalse(next.getBooleanExtra("isMuted", true));
        // The copy holds the untouched video samples and the encoded audio.
        byte[] copy = Files.readAllBytes(new File(store.rows.get(1).getAsString("_data")).toPath());
        // 90 * 500 = 45000 video bytes plus 130 * 64 = 8320 encoded audio bytes make 53320 in all,
        // and all 45000 'V' bytes remain.
        assertEquals(VIDEO_FRAMES * VIDEO_SIZE + AUDIO_FRAMES * ENCODED_SIZE, copy.length);
        assertEquals(VIDEO_FRAMES * VIDEO_SIZE, new String(copy).replaceAll("[^V]", "").length());
    }

    @Test
    public void saveProgressIsThousandthsOfTheDurationAndCancelStopsIt() throws Exception {
        SavedVideoActivity activity = openStereo();
        activity.audioButton.performClick();
        waitFor(() -> activity.audioDialog.getView() != null);
        encoderGate.drainPermits();
        // With only 20 permits, the encoder stops inside its 21st frame and the save stays
        // running.
        encoderGate.release(20);
        activity.audioDialog.getView().findViewById(R.id.button_check).performClick();
        SaveProgressDialog progress = activity.saveProgressDialog;
        // 20 frames encoded: the last at 19 * 23220 us of 3 s.
        waitFor(() -> progress.progressBar != null && progress.progressBar.getProgress() == 147);
        // The partial output exists in the app's files directory while the save runs.
        assertTrue(new File(activity.getFilesDir(), "edited.mp4").exists());

        // The held encoder goes on once the cancel has told the threads to stop.
        AudioProcessor saver = activity.getAudioSaver();
        // Checks the saver's stopped flag every 1 ms for up to about 10 s, then releases a million
        // permits.
        new Thread(() -> {
            for (int i = 0; i < 10_000 && !saver.stopped; i++) {
                LockSupport.parkNanos(1_000_000);
            }
            encoderGate.release(1_000_000);
        }).start();
        // The click runs on the main thread; the assertions after it expect the three workers to
        // have ended and the partial file to be deleted by the time it returns.
        progress.getView().findViewById(R.id.save_progress_cancel).performClick();
        assertNull(activity.saveProgressDialog);
        assertFalse(threadAlive("DemuxThread") || threadAlive("AudioThread") || threadAlive("MuxThread"));
        assertFalse(new File(activity.getFilesDir(), "edited.mp4").exists());
        // The stopped mux thread still reports its end: nothing is stored and no failure shows.
        shadowOf(Looper.getMainLooper()).idle();
        // Idles, waits for TaskThread to end, then idles again so whatever it posted runs before
        // the final checks.
        waitFor(() -> !threadAlive("TaskThread"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store.rows.size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.errorTitle));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void soundNeedsAacWithOneOrTwoChannels() throws Exception {
        // One or two AAC channels show the button; six channels, another MIME or no audio track
        // hide it.
        assertEquals(View.VISIBLE, open(video(audio(AAC, 1)), false).audioButton.getVisibility());
        assertEquals(View.GONE, open(video(audio(AAC, 6)), false).audioButton.getVisibility());
        assertEquals(View.GONE, open(video(audio("audio/3gpp", 1)), false).audioButton.getVisibility());
        assertEquals(View.GONE, open(video(), false).audioButton.getVisibility());
        // The button follows the last audio track, the save takes the first: six channels are refused.
        SavedVideoActivity activity = open(video(audio(AAC, 6), audio(AAC, 2)), false);
        activity.audioButton.performClick();
        waitFor(() -> activity.audioDialog.getView() != null);
        activity.audioDialog.getView().findViewById(R.id.button_check).performClick();
        // The first track's six channels are refused, so no save starts and no demux thread runs.
        assertFalse(activity.getAudioSaver().isSaving);
        assertFalse(threadAlive("DemuxThread"));
    }

    @Test
    public void missingTracks() throws Exception {
        // No video track (and so no duration): the error message, and closing it ends the screen.
        Uri uri = video();
        // Track 0 becomes audio, so the extractor sees no video track.
        DeviceExtractor.sources.get(uri.toString()).set(0, audio(AAC, 2));
        SavedVideoActivity activity = open(uri, false);
        assertNull(activity.videoInfo);
        AlertDialog error = shownDialog();
        assertEquals(activity.getString(R.string.cant_read_saved_video), shadowOf(error).getMessage().toString());
        // Dismissing the error finishes the screen.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The save needs an audio and a video track.
        activity = open(video(), false);
        // With only a video track the save is refused.
        activity.setAudioSaving(true);
        assertFalse(activity.getAudioSaver().isSaving);
        activity.onFinished();
        // The only track now becomes audio, so there is no video track and the save is refused
        // again.
        DeviceExtractor.sources.get(activity.getVideoUri().toString()).set(0, audio(AAC, 2));
        activity.setAudioSaving(true);
        assertFalse(activity.getAudioSaver().isSaving);
        assertFalse(threadAlive("DemuxThread"));
    }
}
