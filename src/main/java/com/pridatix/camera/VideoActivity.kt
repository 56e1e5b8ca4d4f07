/*
 * An Android editor screen that previews one video and exports a trimmed copy of it. ExoPlayer
 * decodes into an ImageReader surface whose frames reach the GL engine, while a thumbnail strip
 * with left and right trim handles and a playhead maps screen pixels to milliseconds through
 * scrollOffset and msPerPixel. A save tap opens the source in the VideoEncoder singleton and
 * starts its decode, render and encode threads; a result of 0 then starts a gallery copy, and
 * saveDone opens the saved video. Playback must be torn down by stopPlayback before startPlayer
 * runs again. While isSaving is set, the pause/resume hooks and instance state keep the save
 * attached across re-creation.
 */
package com.pridatix.camera

import android.graphics.ImageFormat
import android.media.AudioManager
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.IOException
import java.util.concurrent.Semaphore
import kotlin.math.roundToInt

/**
 * Finishable's onFinished is the hook that cancels a running save and returns the screen to
 * preview.
 */
class VideoActivity : BaseActivity(), Finishable {
    /**
     * Non-null from the save tap until the save fails, is cancelled or its gallery copy reports;
     * the save button ignores taps while it is set.
     */
    var encoder: VideoEncoder? = null

    /**
     * When true, startPlayer gives codecSelector to the renderers factory as its
     * MediaCodecSelector.
     */
    var attachListener: Boolean = true

    var muted: Boolean = false
    /**
     * While true, taps on the mute button change nothing.
     */
    var muteDisabled: Boolean = false

    @JvmField
    var playPosition: Long = 0

    lateinit var engine: Engine

    lateinit var trimView: RecyclerView
    lateinit var trimViewCover: View
    lateinit var trimViewLayoutManager: LinearLayoutManager
    lateinit var trimViewAdapter: ThumbnailAdapter
    lateinit var trimViewCache: ResourceHolder
    lateinit var infoStartTime: TextView
    lateinit var infoEndTime: TextView
    lateinit var infoDuration: TextView
    @JvmField
    val trimItems: ArrayList<Any> = ArrayList()
    lateinit var rightTrim: View
    lateinit var leftTrim: View

    /**
     * Width of one trim handle, from the video_trim_handle dimension; handle offsets subtract it
     * to get the strip position of their inner edge.
     */
    var trimHandleWidth: Int = 0
    @JvmField
    var trimRange: Int = 0
    @JvmField
    var scrollOffset: Int = 0

    @JvmField
    var msPerPixel: Float? = null
    @JvmField
    var pixelsPerSecond: Int? = null
    @JvmField
    var stripWidth: Long = 0

    lateinit var playheadBox: View
    lateinit var playhead: View

    @JvmField
    var playEndTime: Long = 0
    @JvmField
    var needsSeek: Boolean = false
    @JvmField
    var resumed: Boolean = false
    var coverShown: Boolean = false

    @JvmField
    var progressDialog: SaveProgressDialog? = null
    /**
     * Trim bounds of the current save in milliseconds, -1 before any save; kept in the instance
     * state while saving.
     */
    @JvmField
    var saveStartTs: Long = -1L
    @JvmField
    var saveEndTs: Long = -1L
    var saveStartTime: Long = 0
    var isSaving: Boolean = false
    @Volatile
    @JvmField
    var frameTimeUs: Long = 0

    @Volatile
    @JvmField
    var playing: Boolean = false

    @Volatile
    @JvmField
    var renderPending: Boolean = false

    @JvmField
    var sourceUri: Uri? = null

    var backgroundThread: HandlerThread? = null
    var backgroundHandler: Handler? = null

    lateinit var glView: GlView

    lateinit var bPlay: Button
    lateinit var bMute: Button
    lateinit var bSave: Button
    lateinit var bBack: Button
    lateinit var progress: ProgressBar

    lateinit var dbgWinSize: TextView
    lateinit var dbgImgSize: TextView
    lateinit var dbgImgRot: TextView

    @JvmField
    var videoInfo: VideoInfo? = null
    /**
     * The player's video surface. startPlayer creates it and stopPlayback closes it after the
     * player is released.
     */
    var imageReader: ImageReader? = null

    @JvmField
    var mediaSource: MediaItem? = null
    @JvmField
    var player: ExoPlayer? = null

    /**
     * Always true, so pausing and playing both update the playing flag.
     */
    private val autoPlayback = true

    val fxClickListener = ActivityClickListener(this, 1)
    val progressTicker = MuxerTask(1, this)
    val playerListener = PlayerEventListener(this, 0)
    val imageAvailableListener = FrameAvailableListener(this)
    val trimScrollListener = TrimScrollListener(0, this)
    val trimTouchListener = VideoTrimTouchListener(this)
    val playheadTouchListener = PlayheadTouchListener(this)
    val codecSelector = ResourceHolder(this)
    /**
     * All listeners are built once per activity and reused each time startPlayer rebuilds the
     * player.
     */
    val sampleListener = SampleCallback(this)

    override fun getClickListener(): View.OnClickListener {
        return fxClickListener
    }

    /**
     * Cancelling the save error dialog leaves the editor open; cancelling any other tagged dialog
     * closes it.
     */
    override fun onDialogCancel(tag: String) {
        if (tag == "SaveError") return
        finish()
    }

    /**
     * Returns from a save, failed or cancelled, to preview. It clears isSaving, deletes the output
     * file the save path writes, closes the progress dialog and resumes GL and engine before
     * starting a new player.
     */
    fun restartPreview() {
        isSaving = false
        val out = File(FileUtil.filePath(this, "recorded.mp4"))
        out.delete()
        showSaveProgress(false)
        glView.onResume()
        engine.resume()
        // Before a re-created editor has loaded the video, LoadResultTask starts the player.
        val info = videoInfo ?: return
        engine.setPreview(info.width, info.height, info.rotation, false)
        engine.setReady(true)
        startPlayer()
        setCoverVisible(true)
        setProgressVisible(true)
    }

    /**
     * The order matters: pausing removes the progress ticker, the position is read before release,
     * and the reader is closed only once the player that writes into its surface is gone.
     */
    fun stopPlayback() {
        pausePlayback()

        val p = player
        playPosition = if (p == null) 0 else p.currentPosition
        p?.release()
        player = null

        if (imageReader != null) {
            imageReader!!.close()
        }
        imageReader = null

        // quitSafely plus join lets pending frame callbacks finish first. Clearing the fields is
        // required, as startPlayer throws while a background thread is set.
        if (backgroundThread != null) {
            backgroundThread!!.quitSafely()
            try {
                backgroundThread!!.join()
            } catch (e: InterruptedException) {
                Log.e("Camera2", "stopBackgroundThread", e)
            }
            backgroundThread = null
            backgroundHandler = null
        }
    }

    /**
     * A resultCode of 0 means the encode succeeded. Any other value drops the save and restarts
     * preview with an error message.
     */
    fun handleSaveResult(resultCode: Int) {
        // A result that arrives after the save was cancelled or failed is dropped, as is one
        // posted to an editor whose re-created successor has already taken it.
        if (!isSaving || encoder?.state != 3) return
        encoder?.cancel()
        encoder = null

        if (resultCode != 0) {
            restartPreview()
            showTaggedMessage(TAG_SAVEERR, R.string.failure)
        } else {
            // Until the copy into the gallery reports, the encoder holds the save (state 4) for
            // this editor or the one re-created in its place.
            encoder = VideoEncoder.getInstance()
            encoder!!.state = 4
            encoder!!.activity = this
            // Mode 1 of VideoLoadTask performs the gallery copy; its result returns through
            // saveDone.
            tasks.TaskThread(2, VideoLoadTask(this, 1)).start()
        }
    }

    /**
     * VideoLoadTask(1)'s result, passed on by VideoEncoder.copyDone: the gallery uri of the saved
     * video, or null when storing it failed. The saved video opens in SavedVideoActivity, which
     * replaces the editor.
     */
    fun saveDone(uri: Uri?) {
        // The encoder is released on both paths; on failure restartPreview also clears isSaving.
        encoder = null
        if (uri == null) {
            restartPreview()
            showTaggedMessage(TAG_SAVEERR, R.string.failure)
            return
        }
        isSaving = false
        showSaveProgress(false)
        // Only successful saves are counted.
        userData.incrementSaveCount()
        SavedVideoActivity.open(this, uri, muted)
    }

    /**
     * Needs player and backgroundThread to be null and videoInfo and mediaSource to be set;
     * otherwise it throws, either explicitly or from a !!.
     */
    fun startPlayer() {
        if (player != null) {
            throw RuntimeException("Player is not null")
        }

        val info = videoInfo!!

        if (backgroundThread != null) {
            throw RuntimeException("BG thread is already running")
        }
        backgroundThread = HandlerThread("VideoBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.looper)

        // Sized to the stored, unrotated video dimensions with two buffers. Frames go to
        // imageAvailableListener on the background thread, off the main thread.
        imageReader = ImageReader.newInstance(info.width, info.height, ImageFormat.YUV_420_888, 2)
        imageReader!!.setOnImageAvailableListener(imageAvailableListener, backgroundHandler)

        val renderersFactory = DefaultRenderersFactory(this)
        if (attachListener) {
            renderersFactory.setMediaCodecSelector(codecSelector)
        }

        val playerBuilder = ExoPlayer.Builder(this)
        playerBuilder.setRenderersFactory(renderersFactory)
        val exoPlayer = playerBuilder.build()
        exoPlayer.addListener(playerListener)
        exoPlayer.setVideoFrameMetadataListener(sampleListener)
        exoPlayer.setVideoSurface(imageReader!!.surface)
        exoPlayer.setMediaItem(mediaSource!!)
        exoPlayer.prepare()
        // Seeks land on the keyframe at or before the requested time, like the extractor seek in
        // the save path.
        exoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC)
        exoPlayer.setVolume(1.0f)
        // The volume follows muted, so a mute setting restored from preferences applies at once.
        val volume = if (muted) 0.0f else 1.0f
        exoPlayer.setVolume(volume)
        player = exoPlayer
        dbgWinSize.text = "" + displayMetrics.widthPixels + " x 0"
        dbgImgSize.text = info.width.toString() + " x " + info.height.toString()
        dbgImgRot.text = info.rotation.toString()
        engine.setPreview(info.width, info.height, info.rotation, false)
        // Rotation 90 or 270 swaps the sides: 1920x1080 turned 90 gives 1080/1920 = 0.5625, used
        // as the view's width/height ratio.
        val aspect =
            if (info.rotation == 90 || info.rotation == 270) info.height.toFloat() / info.width else info.width.toFloat() / info.height
        val layoutParam = glView.layoutParams as ConstraintLayout.LayoutParams
        layoutParam.dimensionRatio = aspect.toString()
        glView.requestLayout()
        // Restores the remembered position and moves the playhead to its pixel without seeking
        // again.
        seekTo(playPosition)
        updatePlayhead(timeToPixel(playPosition), false)
    }

    /**
     * Maps a visible strip offset to milliseconds. Example: scrollOffset 100, offset 400,
     * msPerPixel 10 gives 5000 ms. The save path multiplies the result by 1000 for
     * MediaExtractor's microsecond seek.
     */
    fun pixelToTime(offset: Int): Long {
        return ((scrollOffset + offset) * msPerPixel!!).toLong()
    }

    /**
     * Does nothing without a player. Otherwise it pauses, clears needsSeek and puts the engine
     * into sync mode; the play tap switches sync off again.
     */
    fun seekTo(timeUs: Long) {
        val p = player ?: return

        pausePlayback()
        needsSeek = false
        engine.setSync(true)
        p.seekTo(timeUs)
    }

    /**
     * While the cover is shown, onClick ignores every button.
     */
    fun setCoverVisible(visible: Boolean) {
        trimViewCover.setVisibility(if (visible) View.VISIBLE else View.GONE)
        coverShown = visible
    }

    fun timeToPixel(timeUs: Long): Int {
        // This gives pixels relative to the scroll position, with stripWidth spanning the whole
        // duration. Example: stripWidth 2000, duration 20_000_000 us (20_000 ms), time 5_000 gives
        // 500 px; with scrollOffset 100 the result is 400. A durationUs below 1000 makes the
        // integer divisor zero, which throws ArithmeticException.
        return (timeUs * stripWidth / (videoInfo!!.durationUs / 1000L)).toInt() - scrollOffset
    }

    /**
     * Clamps the playhead between the handles' inner edges. Example: left handle 140 px wide with
     * handle width 40 gives minimum 100; trimRange 1000 with the right handle 90 px wide gives
     * maximum 950. The playhead is drawn by widening playheadBox to offset plus playhead width.
     */
    fun updatePlayhead(offset: Int, updatePos: Boolean) {
        var offset2 = offset
        val minOffset = (leftTrim.width - trimHandleWidth)
        val maxOffset = trimRange - (rightTrim.width - trimHandleWidth)
        if (offset2 < minOffset) offset2 = minOffset
        else if (offset2 > maxOffset) offset2 = maxOffset
        val lp = playheadBox.layoutParams as ConstraintLayout.LayoutParams
        lp.width = offset2 + playhead.width
        playheadBox.layoutParams = lp
        if (updatePos) seekTo(pixelToTime(offset2))
    }

    fun setProgressVisible(visible: Boolean) {
        progress.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Creates at most one dialog. The dlgSaveProgress tag lets onCreate find it again after
     * re-creation.
     */
    fun showSaveProgress(show: Boolean) {
        if (show) {
            if (progressDialog == null) {
                val saving = resources.getString(R.string.saving)
                val dialog = SaveProgressDialog()
                val args = Bundle()
                args.putString("text", saving)
                dialog.arguments = args
                progressDialog = dialog
                dialog.show(supportFragmentManager, "dlgSaveProgress")
            }
        } else {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Does nothing without a player. The button icon is read back from playWhenReady, so it shows
     * play after the pause.
     */
    fun pausePlayback() {
        val p = player ?: return

        handler.removeCallbacks(progressTicker)

        p.playWhenReady = false

        if (autoPlayback) playing = false

        val isPlaying = p.playWhenReady
        bPlay.setBackgroundResource(if (isPlaying) R.drawable.pause else R.drawable.play)
    }

    /**
     * Example: start 2000 ms and end 2500 ms give 500 ms, shown as 00:01 after the clamp.
     */
    fun updateTimeInfo() {
        // The start and end labels are not clamped, so the shown duration can differ from end
        // minus start.
        // The handles' layout widths are read, as a drag sets them before the next layout pass.
        val startTime = pixelToTime(/* offset= */ leftTrim.layoutParams.width - trimHandleWidth)

        val trimEnd = /* offset= */ trimRange - (rightTrim.layoutParams.width - trimHandleWidth)
        val endTime = pixelToTime(trimEnd)

        var duration = endTime - startTime

        // Shown duration is at least 1 sec and at most 3 min
        if (duration < 1_000L) duration = 1_000L
        else if (duration > 180_000L) duration = 180_000L

        infoStartTime.text = formatTime(startTime)
        infoEndTime.text = formatTime(endTime)
        infoDuration.text = formatTime(duration)
    }

    /**
     * Cancels the running save and returns to preview.
     */
    override fun onFinished() {
        encoder?.cancel()
        encoder = null

        restartPreview()
    }

    companion object {
        const val MODE_DEFAULT: Int = 0x0

        const val TAG = "VideoActivity"
        const val TAG_OPENERR = "OpenError"
        const val TAG_PLAYERR = "PlayError"
        private const val TAG_SAVEERR = "SaveError"

        /**
         * 33 ms: the delay before the first progressTicker run after play starts.
         */
        const val FRAME_PERIOD = 0x21L

        /**
         * Formats a time in ms as minutes and seconds, e.g. 83500 gives "01:23".
         */
        fun formatTime(ms: Long): String {
            // Integer division truncates, and minutes are not wrapped: 3_700_000 ms gives 3700 s,
            // shown as "61:40".
            val seconds = ms / 1000L
            return String.format("%02d:%02d", seconds / 60L, seconds % 60L)
        }
    }

    // Intentionally empty
    fun finalize() {
    }

    /**
     * Every button, including save, needs a built player and a hidden cover.
     */
    public override fun onClick(view: View?) {
        if (coverShown) return
        if (player == null) return

        if (view == bPlay) {
            val p = player ?: return
            if (p.playWhenReady) {
                pausePlayback()
                return
            }
            // Sync mode is switched off for continuous playback; seekTo switches it back on.
            engine.setSync(false)
            if (needsSeek) p.seekTo(pixelToTime(/* offset= */ leftTrim.width - trimHandleWidth))
            needsSeek = false
            // The play range ends at the right handle's inner edge.
            playEndTime = pixelToTime(/* offset= */ trimRange - (rightTrim.width - trimHandleWidth))
            if (autoPlayback) playing = true
            p.playWhenReady = true
            // Schedules progressTicker once, FRAME_PERIOD ms after the start; pausePlayback
            // removes it.
            handler.postDelayed(progressTicker, FRAME_PERIOD)

            bPlay.setBackgroundResource(if (p.playWhenReady) R.drawable.pause else R.drawable.play)
        } else if (view == bMute) {
            // check player
            val p2 = player ?: return
            if (muteDisabled) return

            // The logged event names the action taken, so a tap while muted logs "unmute".
            logAnalyticsEvent("button", if (muted) "unmute" else "mute")

            muted = !muted
            val volume = if (muted) 0.0f else 1.0f

            p2.setVolume(volume)

            bMute.setBackgroundResource(if (muted) R.drawable.unmute else R.drawable.mute)
        } else if (view == bSave) {
            // A second tap during a save is ignored.
            if (encoder != null) return
            // Player, GL view and engine are stopped before the save opens its own extractor,
            // decoder and encoder.
            stopPlayback()

            engine.pause()
            glView.onPause()

            // Trim bounds come from the current handle widths, converted to milliseconds.
            saveStartTs = pixelToTime(offset = (leftTrim.width - trimHandleWidth))
            saveEndTs = pixelToTime(offset = (trimRange - (rightTrim.width - trimHandleWidth)))

            encoder = VideoEncoder.getInstance()
            val enc = encoder!!
            val uri = sourceUri
            val outPath = FileUtil.filePath(this, "recorded.mp4")
            val startTs = saveStartTs
            val endTs = saveEndTs

            // Open the source video and set up the decoder and encoder
            val opened = synchronized(enc) {
                if (enc.state != 0) {
                    throw RuntimeException("start: invalid state " + enc.state)
                }
                enc.context = applicationContext
                enc.state = 1
                enc.resultCode = 0
                enc.outputPath = outPath
                enc.startTs = startTs
                enc.endTs = endTs
                val extractor = MediaExtractor()
                enc.extractor = extractor
                try {
                    extractor.setDataSource(enc.context, uri, null)
                } catch (e: IOException) {
                    Log.e("VideoEncoder", "open: setDataSource", e)
                    enc.cancel()
                    Log.e("VideoEncoder", "Can't open " + uri)
                    return@synchronized false
                }

                val trackCount = extractor.trackCount
                enc.videoTrack = -1
                enc.audioFormat = null
                enc.videoFormat = null
                // The first video track and the first audio track are selected; further tracks of
                // either kind are skipped.
                for (i in 0 until trackCount) {
                    val trackFormat = extractor.getTrackFormat(i)
                    if (enc.videoFormat == null && trackFormat.getString("mime")!!.startsWith("video")) {
                        enc.videoFormat = trackFormat
                        enc.videoTrack = i
                        extractor.selectTrack(i)
                    } else if (enc.audioFormat == null && trackFormat.getString("mime")!!.startsWith("audio")) {
                        enc.audioFormat = trackFormat
                        extractor.selectTrack(i)
                    }
                }
                // Milliseconds to microseconds: 2500 ms becomes 2_500_000 us, landing on the
                // keyframe at or before it.
                if (enc.startTs > 0L) {
                    extractor.seekTo(enc.startTs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                }

                val videoFormat = enc.videoFormat
                if (videoFormat == null) {
                    Log.e("VideoEncoder", "No video track in " + uri)
                    enc.cancel()
                    return@synchronized false
                }
                val mime = videoFormat.getString("mime")
                enc.width = videoFormat.getInteger("width")
                enc.height = videoFormat.getInteger("height")
                videoFormat.getLong("durationUs")
                enc.rotation = 0
                if (videoFormat.containsKey("rotation-degrees")) {
                    enc.rotation = videoFormat.getInteger("rotation-degrees")
                }
                // 30 fps unless the format gives a rate. The rate may be stored as an int or a
                // float, so a ClassCastException falls back to getFloat.
                enc.frameRate = 30.0f
                if (videoFormat.containsKey("frame-rate")) {
                    try {
                        enc.frameRate = videoFormat.getInteger("frame-rate").toFloat()
                    } catch (e: ClassCastException) {
                        enc.frameRate = videoFormat.getFloat("frame-rate")
                    }
                }

                // Pick the first encoder that accepts one of the output heights
                val mimeTypes = ArrayList<String>()
                mimeTypes.add("video/avc")
                val heights = ArrayList<Int>()
                heights.add(1080)
                heights.add(720)
                for (type in mimeTypes) {
                    if (type != "video/hevc") {
                        for (height in heights) {
                            if (enc.height < height) continue
                            enc.codec = enc.createEncoder(type, height)
                            if (enc.codec != null) break
                        }
                    } else {
                        enc.codec = enc.createEncoder(type, 0)
                    }
                    if (enc.codec != null) break
                }

                val codec = enc.codec
                if (codec == null) {
                    Log.e("VideoEncoder", "Unable to find a video encoder ")
                    enc.cancel()
                    return@synchronized false
                }
                // MediaCodec requires createInputSurface before start, so the surface is created
                // and handed over here before codec.start().
                val inputSurface = codec.createInputSurface()
                enc.inputSurface = inputSurface
                enc.setupEncoderSurface(inputSurface)
                // The decoder renders into a YUV ImageReader of the source's size with two
                // buffers.
                val reader = ImageReader.newInstance(enc.width, enc.height, ImageFormat.YUV_420_888, 2)
                enc.imageReader = reader
                enc.decoderSurface = reader.surface
                codec.start()

                val decoder = try {
                    MediaCodec.createDecoderByType(mime!!)
                } catch (e: IOException) {
                    Log.e("VideoEncoder", "open: createDecoderByType " + mime, e)
                    enc.cancel()
                    return@synchronized false
                }
                enc.decoder = decoder
                try {
                    // A flexible YUV 4:2:0 color format lets the decoder output fit the
                    // YUV_420_888 reader.
                    videoFormat.setInteger(
                        "color-format",
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                    )
                    decoder.configure(videoFormat, enc.decoderSurface, null, 0)
                } catch (e: Exception) {
                    Log.e("VideoEncoder", "open: configure decoder " + mime, e)
                    enc.cancel()
                    return@synchronized false
                }
                decoder.start()
                true
            }

            // A failed open leaves no encoder, restarts preview and shows an error.
            if (!opened) {
                encoder?.cancel()
                encoder = null
                restartPreview()
                showTaggedMessage(TAG_SAVEERR, R.string.cant_start_encoder)
                return
            }

            // Start the decode, render and encode threads and wait until all of them are running
            val started = encoder!!
            synchronized(started) {
                // Only an encoder opened by the block above, in state 1, may start; state 2 marks
                // it running.
                if (started.state != 1) {
                    throw RuntimeException("start: invalid state " + started.state)
                }
                started.activity = this
                started.cancelled = false
                started.state = 2
                // Starts with no permits; acquire(3) blocks the main thread, while it holds the
                // encoder's lock, until three permits are released.
                val startSignal = Semaphore(0, false)
                started.startSignal = startSignal
                val decodeThread = Thread(started.decodeTask, "DecodeThread")
                started.decodeThread = decodeThread
                decodeThread.start()
                val renderThread = Thread(started.renderTask, "RenderThread")
                started.renderThread = renderThread
                renderThread.start()
                val encodeThread = Thread(started.encodeTask, "EncodeThread")
                started.encodeThread = encodeThread
                encodeThread.start()
                try {
                    startSignal.acquire(3)
                } catch (e: InterruptedException) {
                    Log.e("VideoEncoder", "Semaphore.acquire", e)
                }
            }

            // Wall-clock start of the save, kept across re-creation.
            saveStartTime = System.currentTimeMillis()

            isSaving = true
            showSaveProgress(true)
        } else if (view == bBack) {
            finish()
        }
    }

    /**
     * Restores mute and effect from preferences, binds views, engine and trim controls, and
     * reattaches a save that was running when the previous instance died.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settings = getSharedPreferences("videoPrefs", MODE_PRIVATE)
        muted = settings.getBoolean("isMuted", false)
        selectedFx = settings.getInt("fx", 0)

        val launchExtras = getIntent().getExtras()
        sourceUri = Uri.parse(launchExtras?.getString("uri"))

        // Create main layout
        setContentView(R.layout.video_activity)

        setupWindowInsets()

        // Create buttons
        bPlay = bindButton(R.id.play)
        bMute = bindButton(R.id.mute)
        bMute.setBackgroundResource(if (muted) R.drawable.unmute else R.drawable.mute)

        bSave = bindButton(R.id.save)
        bBack = bindButton(R.id.back)

        progress = findViewById<ProgressBar>(R.id.progress_bar)

        // Create debug info views
        dbgWinSize = findViewById<TextView>(R.id.debug_window_size)
        dbgImgSize = findViewById<TextView>(R.id.debug_image_size)
        dbgImgRot = findViewById<TextView>(R.id.debug_image_rotation)

        // Create engine and apply settings
        engine = Engine.get(this)

        engine.setMode(1)

        engine.setLandscape(false)

        // Apply the saved effect
        engine.setArgs(selectedFx, 0)

        glView = findViewById(R.id.glsurfaceview)
        val renderer = GlRenderer()
        renderer.activity = this
        renderer.surfaceView = glView
        renderer.engine = Engine.get(this)
        // The renderer draws the engine's output into glView and holds this activity.
        glView.setRenderer(renderer)

        // Set up thumbnail scroller
        trimView = findViewById<RecyclerView>(R.id.trim_view)
        trimViewCover = findViewById<View>(R.id.trim_view_cover)
        trimViewLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        trimViewCache = ResourceHolder(200)
        trimViewAdapter = ThumbnailAdapter(
            applicationContext,
            trimViewCache
        )
        trimView.setLayoutManager(trimViewLayoutManager)
        trimView.setAdapter(trimViewAdapter)
        trimView.addOnScrollListener(trimScrollListener)

        // Create trim scrollers
        leftTrim = findViewById<View>(R.id.leftTrimScroller)
        leftTrim.setOnTouchListener(trimTouchListener)

        rightTrim = findViewById<View>(R.id.rightTrimScroller)
        rightTrim.setOnTouchListener(trimTouchListener)

        // Get and apply some layout constants
        trimHandleWidth =
            resources.getDimension(R.dimen.video_trim_handle).roundToInt()

        val metrics = displayMetrics
        // Example: on a 1080 x 2340 screen with 40 px handles, trimRange is 1080 - 80 = 1000.
        trimRange =
            Math.min(
                metrics.widthPixels, metrics.heightPixels
            ) - trimHandleWidth * 2

        // Create playhead and drag listener
        playheadBox = findViewById<View>(R.id.playheadBox)
        playhead = findViewById<View>(R.id.playhead)
        playhead.setOnTouchListener(playheadTouchListener)

        // Create additional information labels
        infoStartTime = findViewById<TextView>(R.id.infoStartTime)
        infoEndTime = findViewById<TextView>(R.id.infoEndTime)
        infoDuration = findViewById<TextView>(R.id.infoDuration)
        findViewById<TextView>(R.id.infoLimit)

        populateThumbnails()

        // Show placeholder until thumbnails have been initialized.
        setCoverVisible(/* visible= */ true)

        // Check if the activity was previously killed while saving
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSaving")
                .also({ isSaving = it })
        ) {
            // Get encoder instance
            encoder = VideoEncoder.getInstance()
            // The progress dialog came back with the fragments; it is the one updated and closed.
            progressDialog = supportFragmentManager.findFragmentByTag("dlgSaveProgress") as SaveProgressDialog?
            // Restore parameters
            saveStartTs = savedInstanceState.getLong("saveStartTs")
            saveEndTs = savedInstanceState.getLong("saveEndTs")
            saveStartTime = savedInstanceState.getLong("saveStartTime")
            // The restoring flag is held while this instance decides how to take over the save.
            encoder!!.restoring = /* restoring= */ true

            // Was the encode task terminated by the system?
            if (encoder!!.state == 0) throw RuntimeException("Encode in NULL state after restart")

            // A save that finished while the activity was gone is reported at once, with its
            // resultCode.
            if (encoder!!.state == 3) {
                // State 3 means the save finished while no activity was attached, so its result is
                // handled at once.
                encoder!!.restoring = /* restoring= */ false
                handleSaveResult(encoder!!.resultCode)
            } else {
                // Show progress dialog after restart
                showSaveProgress(true)

                // Register for callbacks
                encoder!!.activity = /* activity= */ this
                encoder!!.restoring = /* restoring= */ false
            }
        }

        // Start loading thumbnails
        tasks.TaskThread(2, VideoLoadTask(this, 0)).start()
    }

    /**
     * Detaching stops the encoder from calling back into a destroyed activity; the thumbnail
     * retriever is released and preferences are written last.
     */
    override fun onDestroy() {
        if (encoder != null) encoder!!.activity = null

        val adapter = trimViewAdapter
        if (adapter.retriever != null) {
            try {
                adapter.retriever!!.release()
            } catch (e: IOException) {
                Log.e("TrimViewAdapter", "MetadataRetriever.release", e)
            }
            adapter.retriever = null
        }

        super.onDestroy()

        val pref = getSharedPreferences("videoPrefs", MODE_PRIVATE).edit()
        pref.putBoolean("isMuted", muted)

        pref.putInt("fx", selectedFx)
        pref.apply()
    }

    /**
     * The player is always stopped. While saving, the save tap has already paused GL and engine,
     * so they are left alone.
     */
    override fun onPause() {
        super.onPause()

        resumed = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE)

        stopPlayback()

        if (isSaving) return

        glView.onPause()
        engine.pause()
    }

    /**
     * While saving, only the resumed flag changes; preview is restarted later by restartPreview.
     */
    override fun onResume() {
        super.onResume()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        if (!isSaving) {
            engine.resume()
            glView.onResume()
            engine.setReady(true)
            // A loaded but unplayable video shows an error instead of a player. With no media
            // source yet, the player is started once loading finishes.
            if (videoInfo != null && !videoInfo!!.valid) {
                showTaggedMessage(TAG_OPENERR, R.string.cant_open_video)
                logErrorEvent("video is not playable on resume")
            }
            else if (mediaSource != null)
                startPlayer()

            setCoverVisible(true)
            setProgressVisible(true)
        }

        resumed = true
    }

    /**
     * Save extras are written only while saving, which is the only case in which onCreate reads
     * them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isSaving", isSaving)
        if (isSaving) {
            outState.putLong("saveStartTs", saveStartTs)
            outState.putLong("saveEndTs", saveEndTs)
            outState.putLong("saveStartTime", saveStartTime)
        }
    }
}
