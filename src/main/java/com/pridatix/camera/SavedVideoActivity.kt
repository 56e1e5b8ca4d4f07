/*
 * Plays a saved video through ExoPlayer on a TextureView, with a seek bar and buttons for
 * play/pause, mute, share and delete. It also offers an audio preview whose confirmation
 * re-encodes the audio into edited.mp4. onCreate reads the uri and isMuted extras and starts a
 * VideoInfoLoader, and onResume builds the player once videoInfo is non-null. onPause stops the
 * preview and saving, records the play state and position, and releases the player, so each resume
 * rebuilds it from positionMs and resumePlayback. setAudioPlayback and setAudioSaving act only on
 * a change of state, showing or dismissing their dialogs to match.
 */
package com.pridatix.camera

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import app.concurrent.WorkerTask
import java.io.File
import java.io.IOException
import java.util.concurrent.Semaphore
import storage.FileStore

class SavedVideoActivity : BaseActivity(),
    ConfirmListener,
    SeekBar.OnSeekBarChangeListener,
    AudioPlayerObserver,
    Finishable {
    val logTag: String = "SavedVideoActivity"
    @JvmField
    val errorTitle: String = "Error"
    @JvmField
    val progressIntervalMs: Long = 33L
    /**
     * Each entry is cast to Uri and deleted in onConfirm together with videoUri, so any element
     * that is not a Uri throws there.
     */
    val pendingUris: MutableList<Any?> = mutableListOf()
    var videoUri: Uri? = null
    lateinit var deleteButton: Button
    lateinit var shareButton: Button
    lateinit var playButton: Button
    lateinit var muteButton: Button
    lateinit var audioButton: Button
    lateinit var textureView: TextureView
    private lateinit var seekBar: SeekBar
    lateinit var durationText: TextView
    lateinit var positionText: TextView
    @JvmField
    var player: ExoPlayer? = null
    @JvmField
    var videoInfo: VideoInfo? = null
    /**
     * Read by startPlayer to decide whether to call play(). onPause sets it from playWhenReady, so
     * a video that was paused stays paused after a resume.
     */
    var resumePlayback: Boolean = true
    var muted: Boolean = false
    /**
     * Position saved by onPause and sought to by startPlayer. It becomes 0 if onPause runs while
     * there is no player.
     */
    var positionMs: Long = 0L
    @JvmField
    var seekToStart: Boolean = false
    @JvmField
    var resumed: Boolean = false
    @JvmField
    var saveProgressDialog: SaveProgressDialog? = null
    @JvmField
    var audioDialog: PlaybackDialogFragment? = null
    @JvmField
    var audioPlayer: AudioPlayer? = null
    /**
     * The processor in use while saving is true, and null otherwise. setAudioSaving(false)
     * dereferences it whenever saving is true.
     */
    var audioSaver: AudioProcessor? = null
    var audioPlaying: Boolean = false
    var saving: Boolean = false
    /**
     * Starts at 1. It is overwritten with the preview player's pitch when the audio dialog is
     * confirmed, then handed to the processor when saving starts.
     */
    var audioPitch: Float = 1f
    /**
     * Posted by play() after progressIntervalMs and removed by pause().
     */
    val positionUpdater: Runnable = MuxerTask(0, this)
    /**
     * Added as a listener to every player that startPlayer builds.
     */
    val playerListener: PlayerEventListener = PlayerEventListener(this, 1)

    companion object {
        /**
         * Opens the saved video at uri (muted as given) in a new SavedVideoActivity, which replaces
         * from.
         */
        @JvmStatic
        fun open(from: BaseActivity, uri: Uri, muted: Boolean) {
            val intent = Intent(from, SavedVideoActivity::class.java)
            intent.putExtra("uri", uri.toString())
            intent.putExtra("isMuted", muted)
            from.startActivity(intent)
            from.finish()
        }
    }

    /**
     * On confirm, keeps the preview player's pitch, or 1 when no preview player exists, for the
     * save. The preview is always stopped first. Saving starts only when confirmed, and a false
     * result while not saving changes nothing.
     */
    override fun onAudioDialogResult(confirmed: Boolean) {
        if (confirmed) {
            var pitch: Float = 1f
            if (audioPlayer != null) {
                pitch = audioPlayer!!.pitch
            }
            audioPitch = pitch
            logAnalyticsEvent("info", "audio pitch " + pitch)
        }
        setAudioPlayback(false)
        setAudioSaving(confirmed)
    }

    fun getSeekBar(): SeekBar {
        return seekBar
    }

    /**
     * Requires player to be null and videoInfo to be non-null, or it throws RuntimeException;
     * onResume checks both before calling. Example: a 1920x1080 video gives a ratio of 1.777. With
     * rotation 90 or 270 the ratio is inverted to 0.5625, so the view matches the upright frame.
     */
    fun startPlayer() {
        var volume: Float = 1f
        if (player != null) {
            throw RuntimeException("Player is not null")
        } else if (videoInfo == null) {
            throw RuntimeException("VideoInfo is not set")
        } else {
            var videoInfo: VideoInfo = this.videoInfo!!
            var aspectRatio: Float = videoInfo.width.toFloat() / videoInfo.height.toFloat()
            var rotation: Int = videoInfo.rotation
            if (rotation == 90 || rotation == 270) {
                aspectRatio = 1f / aspectRatio
            }
            (textureView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = (aspectRatio).toString()
            textureView.requestLayout()
            rotation = videoInfo.channelCount
            if (rotation > 0 && rotation <= 2) {
                var isAac: Boolean = videoInfo.isAac
            }
            var exoPlayer: ExoPlayer = ExoPlayer.Builder(this).build()
            exoPlayer.addListener(playerListener)
            exoPlayer.setVideoTextureView(textureView)
            exoPlayer.setMediaItem(MediaItem.fromUri(videoUri!!))
            // With PREVIOUS_SYNC, seeks, including those made from the seek bar, land on the sync
            // frame at or before the target.
            exoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC)
            if (muted) volume = 0f
            exoPlayer.setVolume(volume)
            exoPlayer.prepare()
            // Resumes at the position onPause recorded; this is 0 on the first start.
            exoPlayer.seekTo(positionMs)
            var currentPosition: Long = positionMs
            // Milliseconds are shown as mm:ss. For example, 125000 ms is 125 s, which gives 02
            // minutes and 125 - 120 = 05 seconds, shown as "02:05".
            var str: String =
                String.format("%02d:%02d", (currentPosition / 1000L / 60L), ((currentPosition / 1000L) - ((currentPosition / 1000L / 60L) * 60L)))
            positionText.text = str
            // The player is assigned before play(), because play() does nothing while player is
            // null.
            player = exoPlayer
            if (resumePlayback) {
                play()
            }
        }
    }

    /**
     * Acts only when z differs from audioPlaying. Turning the preview on pauses the video and
     * starts an AudioPlayer on videoUri from position 0. The dialog is shown only if none exists,
     * and turning the preview off dismisses the dialog and clears the reference. audioPlaying
     * takes z either way.
     */
    fun setAudioPlayback(z: Boolean) {
        if (z != audioPlaying) {
            if (z) {
                pause()
                audioPlayer = AudioPlayer()
                audioPlayer!!.start(this, this, videoUri, 0L)
            } else {
                // Relies on audioPlayer being non-null whenever audioPlaying is true.
                audioPlayer!!.stop()
                audioPlayer = null
            }
            if (z) {
                if (audioDialog == null) {
                    audioDialog = PlaybackDialogFragment()
                    audioDialog!!.show(getSupportFragmentManager(), "dlgAudioPlayer")
                    logAnalyticsEvent("button", "audio")
                }
            } else {
                if (audioDialog != null) {
                    audioDialog!!.dismiss()
                }
                audioDialog = null
            }
        }
        audioPlaying = z
    }

    /**
     * Acts only when z differs from saving. Starting deletes any earlier edited.mp4, then fills a
     * new AudioProcessor with the extractor, formats, codecs and three threads. A failure to open
     * the file, a missing track, an unsupported channel count or a codec failure logs an error and
     * releases what was already opened. It then leaves the labelled block, after which the dialog
     * code and the saving assignment still run.
     */
    fun setAudioSaving(z: Boolean) {
        if (z != saving) {
            run save@{
                if (z) {
                    File(FileUtil.filePath(this, "edited.mp4")).delete()
                    val processor: AudioProcessor = AudioProcessor()
                    audioSaver = processor
                    val uri: Uri? = videoUri
                    val outputPath: String = FileUtil.filePath(this, "edited.mp4")
                    val pitch: Float = audioPitch
                    if (processor.isSaving) {
                        Log.e("AudioProcessor", "Already saving")
                        return@save
                    }
                    val context: Context = applicationContext
                    processor.activity = this
                    processor.pitch = pitch
                    processor.outputPath = outputPath
                    val extractor: MediaExtractor = MediaExtractor()
                    processor.extractor = extractor
                    try {
                        extractor.setDataSource(context, uri!!, null)
                    } catch (e: IOException) {
                        Log.e("AudioProcessor", "Unable to open", e)
                        extractor.release()
                        processor.extractor = null
                        return@save
                    }
                    val trackCount: Int = extractor.trackCount
                    processor.audioFormat = null
                    processor.audioTrackIndex = -1
                    processor.videoFormat = null
                    // Select the first audio and the first video track
                    for (i in 0 until trackCount) {
                        val trackFormat: MediaFormat = extractor.getTrackFormat(i)
                        // Only the first audio track and the first video track are selected, so
                        // the extractor returns samples from both. Every track must have a mime
                        // string, or !! throws.
                        if (processor.audioFormat == null && trackFormat.getString("mime")!!.startsWith("audio")) {
                            processor.audioFormat = trackFormat
                            processor.audioTrackIndex = i
                            extractor.selectTrack(i)
                        } else if (processor.videoFormat == null && trackFormat.getString("mime")!!.startsWith("video")) {
                            processor.videoFormat = trackFormat
                            extractor.selectTrack(i)
                        }
                    }
                    if (processor.audioFormat == null) {
                        Log.e("AudioProcessor", "No audio track in " + uri)
                        extractor.release()
                        processor.extractor = null
                        return@save
                    }
                    val videoFormat: MediaFormat? = processor.videoFormat
                    if (videoFormat == null) {
                        Log.e("AudioProcessor", "No video track in " + uri)
                        extractor.release()
                        processor.extractor = null
                        return@save
                    }
                    // Orientation defaults to 0 and is taken from rotation-degrees when the video
                    // format has that key.
                    processor.orientation = 0
                    if (videoFormat.containsKey("rotation-degrees")) {
                        processor.orientation = videoFormat.getInteger("rotation-degrees")
                    }
                    val audioFormat: MediaFormat = processor.audioFormat!!
                    val mime: String? = audioFormat.getString("mime")
                    val channelCount: Int = audioFormat.getInteger("channel-count")
                    processor.channelCount = channelCount
                    // Only mono and stereo sources are accepted; a count of 0 or 3 or more stops
                    // the setup.
                    if (channelCount < 1 || channelCount > 2) {
                        Log.e("AudioProcessor", "Unsupported channel count " + processor.channelCount)
                        extractor.release()
                        processor.extractor = null
                        return@save
                    }
                    audioFormat.getInteger("sample-rate")
                    try {
                        processor.decoder = MediaCodec.createDecoderByType(mime!!)
                    } catch (e: IOException) {
                        Log.e("AudioProcessor", "Unable to get decoder for " + mime)
                        extractor.release()
                        processor.extractor = null
                        return@save
                    }
                    try {
                        // The encoder uses the same mime as the source audio, so the output keeps
                        // the source's codec type.
                        processor.encoder = MediaCodec.createEncoderByType(mime!!)
                    } catch (e: IOException) {
                        Log.e("AudioProcessor", "Unable to get encoder for " + mime)
                        extractor.release()
                        processor.extractor = null
                        // The decoder was already created at this point, so it must be released
                        // here along with the extractor.
                        processor.decoder!!.release()
                        processor.decoder = null
                        return@save
                    }
                    processor.stopped = false
                    processor.isSaving = true
                    val engine: Engine = Engine.get(context)
                    processor.engine = engine
                    // The second argument is 2 for stereo and 0 for any other channel count; the
                    // only other count that gets here is mono.
                    engine.audioFxBegin(1024, if (processor.channelCount != 2) 0 else 2)
                    processor.bufferPool.clear()
                    processor.pendingBuffers.clear()
                    processor.decoder!!.configure(audioFormat, null, null, 0)
                    processor.decoder!!.start()
                    // The encoder is configured with the source track's own format, so it encodes
                    // at the source's sample rate and channel count.
                    processor.encoder!!.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    processor.encoder!!.start()
                    // The semaphore starts with no permits, so acquire(3) below blocks until three
                    // permits are released through processor.ready.
                    val semaphore: Semaphore = Semaphore(0, false)
                    processor.ready = semaphore
                    val demuxThread: Thread = Thread(WorkerTask(processor), "DemuxThread")
                    processor.demuxThread = demuxThread
                    demuxThread.start()
                    val audioThread: Thread = Thread(AudioPipelineTask(processor, 0), "AudioThread")
                    processor.audioThread = audioThread
                    audioThread.start()
                    val muxThread: Thread = Thread(AudioPipelineTask(processor, 1), "MuxThread")
                    processor.muxThread = muxThread
                    muxThread.start()
                    // Wait until all three worker threads have signalled
                    try {
                        semaphore.acquire(3)
                    } catch (e: InterruptedException) {
                        Log.e("AudioProcessor", "Semaphore.acquire", e)
                    }
                } else {
                    val processor: AudioProcessor = audioSaver!!
                    if (!processor.isSaving) {
                        Log.e("AudioProcessor", "Already stopped")
                    } else {
                        // stopped is set before the joins, and all three threads are joined
                        // before the engine, extractor and codecs are released.
                        processor.stopped = true
                        val threads: Array<Thread?> = arrayOf(processor.demuxThread, processor.audioThread, processor.muxThread)
                        for (thread: Thread? in threads) {
                            if (thread != null) {
                                try {
                                    thread.join()
                                } catch (e: InterruptedException) {
                                    Log.e("AudioProcessor", "cancel: join", e)
                                }
                            }
                        }
                        processor.muxThread = null
                        processor.audioThread = null
                        processor.demuxThread = null
                        processor.engine!!.audioFxEnd()
                        processor.engine = null
                        processor.extractor!!.release()
                        processor.extractor = null
                        processor.decoder!!.stop()
                        processor.decoder!!.release()
                        processor.decoder = null
                        processor.encoder!!.stop()
                        processor.encoder!!.release()
                        processor.encoder = null
                        processor.audioFormat = null
                        processor.audioTrackIndex = -1
                        processor.videoFormat = null
                        processor.bufferPool.clear()
                        processor.pendingBuffers.clear()
                        processor.isSaving = false
                    }
                    // The processor reference is dropped even when it was already stopped.
                    audioSaver = null
                }
            }
            if (z) {
                if (saveProgressDialog == null) {
                    saveProgressDialog = SaveProgressDialog()
                    // The message reaches the dialog through its "text" argument.
                    var string: String = resources.getString(R.string.msg_saving)
                    var dialog: SaveProgressDialog = saveProgressDialog!!
                    var bundle: Bundle = Bundle()
                    bundle.putString("text", string)
                    dialog.setArguments(bundle)
                    saveProgressDialog!!.show(getSupportFragmentManager(), "dlgSaveProgress")
                }
            } else {
                if (saveProgressDialog != null) {
                    saveProgressDialog!!.dismiss()
                }
                saveProgressDialog = null
            }
        }
        // saving takes z even when the setup above failed.
        saving = z
    }

    /**
     * Does nothing without a player. It seeks to 0 only when seekToStart is set, then starts
     * playback, posts positionUpdater once after progressIntervalMs, and switches the button to
     * the pause icon.
     */
    fun play() {
        if (player != null) {
            var exoPlayer = player!!
            if (seekToStart) {
                exoPlayer.seekTo(0)
                seekToStart = false
            }
            exoPlayer.playWhenReady = true
            handler.postDelayed(positionUpdater, progressIntervalMs)
            playButton.setBackgroundResource(R.drawable.ic_pause)
        }
    }

    /**
     * Stops playback, cancels any pending positionUpdater, and shows the play icon. It does
     * nothing without a player.
     */
    fun pause() {
        if (player != null) {
            var exoPlayer: ExoPlayer = player!!
            exoPlayer.playWhenReady = false
            handler.removeCallbacks(positionUpdater)
            playButton.setBackgroundResource(R.drawable.ic_play)
        }
    }

    /**
     * On confirm, deletes every pending Uri and then the video itself before finishing. On
     * decline, nothing happens.
     */
    override fun onConfirm(confirmed: Boolean) {
        if (confirmed) {
            for (obj: Any? in pendingUris) {
                FileStore.delete(this, obj as Uri)
            }
            FileStore.delete(this, videoUri)
            finish()
        }
    }

    /**
     * Stops any running save, then removes the partial or finished edited.mp4 file.
     */
    override fun onFinished() {
        setAudioSaving(false)
        File(FileUtil.filePath(this, "edited.mp4")).delete()
    }

    override fun onDialogCancel(tag: String) {
        finish()
    }

    /**
     * All buttons are ignored while no player exists, for example before videoInfo has loaded or
     * after onPause.
     */
    override fun onClick(view: View?) {
        if (player != null) {
            if (view === shareButton) {
                if (videoInfo != null) {
                    logAnalyticsEvent("button", "share")
                    // Sends the video with its own mime type as the stream extra, shown through a
                    // chooser titled with msg_share.
                    var intent: Intent = Intent("android.intent.action.SEND")
                    intent.setType(videoInfo!!.mime)
                    intent.putExtra("android.intent.extra.STREAM", videoUri)
                    startActivity(Intent.createChooser(intent, resources.getString(R.string.msg_share)))
                }
            } else if (view === deleteButton) {
                logAnalyticsEvent("button", "delete")
                // Only asks for confirmation here; the files are deleted later in onConfirm.
                var dialog: YesNoDialogFragment = YesNoDialogFragment()
                dialog.messageId = R.string.msg_delete_photo
                dialog.show(getSupportFragmentManager(), "dlgYesNo")
            } else if (view === playButton) {
                // Play pauses when the player is set to play and plays otherwise.
                if (player != null && player!!.playWhenReady) {
                    pause()
                } else {
                    play()
                }
            } else if (view === muteButton) {
                // The volume is switched between 0 and 1 on the current player. muted also sets
                // the volume of the next player startPlayer builds.
                muted = !muted
                player!!.setVolume(if (muted) 0f else 1f)
                muteButton.setBackgroundResource(if (muted) R.drawable.ic_video_sound_off else R.drawable.ic_video_sound_on)
            } else if (view === audioButton) {
                setAudioPlayback(true)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_saved_video)
        setupWindowInsets()
        deleteButton = bindButton(R.id.btnDelete)
        shareButton = bindButton(R.id.btnShare)
        playButton = bindButton(R.id.btnPlay)
        muteButton = bindButton(R.id.btnMute)
        audioButton = bindButton(R.id.btnAudio)
        textureView = findViewById(R.id.videoView)
        seekBar = findViewById(R.id.seekBar)
        durationText = findViewById(R.id.textDuration)
        positionText = findViewById(R.id.textPosition)
        // The thumb and progress drawables are mutated before tinting, so the tint stays off other
        // views that share the same drawable state.
        var tint: Int = ContextCompat.getColor(this, R.color.seekBarTint)
        val thumb: Drawable = getSeekBar().thumb
        DrawableCompat.setTint(thumb.mutate(), tint)
        getSeekBar().thumb = thumb
        val progressDrawable: Drawable = getSeekBar().progressDrawable
        DrawableCompat.setTint(progressDrawable.mutate(), tint)
        getSeekBar().progressDrawable = progressDrawable
        getSeekBar().setOnSeekBarChangeListener(this)
        // The launching intent must carry extras, or !! throws. open() supplies both "uri" and
        // "isMuted".
        val extras: Bundle = getIntent().getExtras()!!
        var parse: Uri? = Uri.parse(extras.getString("uri"))
        videoUri = parse
        muted = extras.getBoolean("isMuted", false)
        muteButton.setBackgroundResource(if (muted) R.drawable.ic_video_sound_off else R.drawable.ic_video_sound_on)
        var videoInfoLoader: VideoInfoLoader = VideoInfoLoader(this, 0)
        // The player is not built here. startPlayer runs from onResume once videoInfo is non-null.
        tasks.TaskThread(2, videoInfoLoader).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores the mute state in videoPrefs under isMuted; onCreate reads the intent extra
        // rather than this preference.
        getSharedPreferences("videoPrefs", Context.MODE_PRIVATE).edit().putBoolean("isMuted", muted).apply()
    }

    /**
     * The preview and saving stop first. resumePlayback is captured before pause() clears
     * playWhenReady, and the position is read before release().
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        setAudioPlayback(false)
        setAudioSaving(false)
        resumePlayback = player != null && player!!.playWhenReady
        pause()
        positionMs = if (player != null) player!!.currentPosition else 0
        if (player != null) {
            player!!.release()
        }
        player = null
    }

    /**
     * Both the position label and the seek are skipped for changes not made by the user.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser && player != null) {
            // Progress is treated as thousandths of the duration. For example, 60,000,000 µs at
            // progress 500 gives 60000 * 500 / 1000 = 30000 ms. Only user drags (fromUser true)
            // seek.
            var currentPosition: Long = (videoInfo!!.durationUs / 1000L * progress.toLong()) / 1000
            var str: String =
                String.format("%02d:%02d", (currentPosition / 1000L / 60L), ((currentPosition / 1000L) - ((currentPosition / 1000L / 60L) * 60L)))
            positionText.text = str
            player!!.seekTo(currentPosition)
        }
    }

    /**
     * Rebuilds the player after onPause released it, but only once videoInfo is non-null.
     */
    override fun onResume() {
        super.onResume()
        if (videoInfo != null && player == null) {
            startPlayer()
        }
        resumed = true
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
    }

    /**
     * Pausing at the start of a drag clears seekToStart, so the next play() continues from the
     * dragged position instead of 0.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        pause()
        seekToStart = false
    }

    /**
     * Nothing happens on release, so playback stays paused until play is pressed.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
