/*
 * A camera screen that shows the live preview through a GL renderer. The user can switch between
 * photo and video, cycle the preview aspect ratio and switch cameras, and can start a capture with
 * the shoot button or a volume key. onCreate restores settings from the saved-state bundle or from
 * shared preferences, picks a Camera2 or Camera1 controller from the first camera's hardware
 * level, and builds the renderer with its audio and encoder parts. onResume checks camera
 * permission before it registers the sensor, the receiver and the renderer, and onPause undoes
 * this after waiting for the renderer to report paused. Button clicks need both resumed and ready,
 * and accelerometer readings set the landscape flag that is passed to the engine and to each
 * capture.
 */
package com.pridatix.camera

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.File

/**
 * Receives preview frames through onFrameAvailable and accelerometer readings through
 * onSensorChanged; both are handled on the callbacks' own terms and post their UI work or engine
 * updates from there.
 */
class CamActivity: BaseActivity(), SurfaceTexture.OnFrameAvailableListener, SensorEventListener {

    companion object {
        /**
         * Default for every integer preference read in onCreate when no saved state exists.
         */
        const val ZERO = 0
    }

    @JvmField val tag = "CamActivity"
    /**
     * Delay before each per-frame TimerUpdater(this, 0) is posted from onFrameAvailable.
     */
    private val frameDelayMs = 30L

    private val cameraRequestCode = 101
    private val audioRequestCode = 102
    private val cameraPerms = arrayOf(Manifest.permission.CAMERA)
    private val audioPerms = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Counts permission requests per request code. Once a count reaches 3, the error dialog is
     * shown instead of asking again, and onResume looks at the camera count being 0 when it
     * decides on the interstitial.
     */
    private val permRequestCounts = mutableMapOf(
            cameraRequestCode to 0,
            audioRequestCode to 0
    )

    /**
     * Dialog tags passed to showTaggedMessage and showChoiceMessage and compared in onDialogCancel
     * to tell which dialog was dismissed.
     */
    private val permExplainTag = "dlgPermExplain"
    private val permErrorTag = "dlgPermError"

    lateinit var camera: CameraController
    private var cameraIndex = 0

    /**
     * These arrays are indexed in parallel by photoAspect or videoAspect, so valid indices are 0
     * to 2; for example, index 1 gives ratio "9:16", factor 16/9 and the ic_aspect_2 background.
     */
    private val aspectRatios = arrayOf("3:4", "9:16", "1:1")
    private val aspectFactors = arrayOf(4f/3f, 16f/9f, 1f)  // height/width
    private val aspectBackgrounds = arrayOf(
            R.drawable.ic_aspect_1,
            R.drawable.ic_aspect_2,
            R.drawable.ic_aspect_0
    )

    lateinit var photoButton: Button
    private lateinit var videoButton: Button

    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null

    /**
     * 0 means photo and 1 means video, matching setMediaType(0) for photoButton and
     * setMediaType(1) for videoButton.
     */
    @JvmField var mediaType = 0
    lateinit var recView: View
    lateinit var recText: TextView
    lateinit var recImage: ImageView
    /**
     * Frames seen while recording video; reset to 0 when a recording starts.
     */
    private var frameCount = 0
    @JvmField var recordStartTime = 0L
    lateinit var recAnimation: AlphaAnimation

    private lateinit var infoText: TextView
    private lateinit var hintText: TextView
    lateinit var faceStatusP: TextView
    lateinit var faceStatusL: TextView

    private lateinit var shootButton: Button
    lateinit var shootVideoImage: ImageView

    private lateinit var aspectButton: Button
    private lateinit var cameraButton: Button

    /**
     * Set true when a capture is queued. While it is true, onClick ignores the aspect, camera and
     * media buttons, and onPause clears it only in video mode.
     */
    @JvmField var recording = false
    /**
     * Null until the first accelerometer event, which decides once whether the display's natural
     * orientation is landscape.
     */
    private var landscapeDevice: Boolean? = null
    private var landscape = false
    @JvmField var ready = false
    @JvmField var resumed = false

    private lateinit var camPrefs: SharedPreferences

    lateinit var engine: Engine
    lateinit var glView: GlView
    private lateinit var renderer: CamRenderer

    @JvmField var photoAspect = 0
    @JvmField var videoAspect = 0
    @JvmField var firstResume = true
    /**
     * Returned by getClickListener, and callbackReceiver is registered in onResume for the
     * "callback" action and unregistered in onPause.
     */
    private val clickListener = ActivityClickListener(this, 3)
    private val callbackReceiver = CallbackReceiver(this, 1)

    override fun getClickListener(): View.OnClickListener {
        return clickListener
    }

    /**
     * For the error dialog, the activity finishes only if camera permission is still missing. For
     * the explain dialog, it asks for audio if camera is already granted and for camera otherwise,
     * and it counts that request like the other request paths.
     */
    override fun onDialogCancel(tag: String) {
        var hasPermission = true
        cameraPerms.forEach() {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            }
        }
        if (tag == permErrorTag) {
            if (!hasPermission) {
                finish()
            }
        } else if (tag == permExplainTag) {
            val perms: Array<String>
            val requestCode: Int
            if (hasPermission) {
                perms = audioPerms
                requestCode = audioRequestCode
            } else {
                perms = cameraPerms
                requestCode = cameraRequestCode
            }
            ActivityCompat.requestPermissions(this, perms, requestCode)
            permRequestCounts[requestCode] = permRequestCounts[requestCode]!! + 1
        }
    }

    /**
     * The order matters because restartCamera reads the aspect from mediaType and photoAspect or
     * videoAspect, so callers must update those fields before calling this.
     */
    private fun setAspect(aspectIndex: Int) {
        updateLayoutConstraints(aspectIndex)
        val layoutParams = glView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = aspectRatios[aspectIndex]
        glView.requestLayout()
        aspectButton.setBackgroundResource(aspectBackgrounds[aspectIndex])
        restartCamera()
    }

    /**
     * Logs the failure and reports it as an error event that carries the controller's current
     * state along with the code.
     */
    fun onCameraError(errorCode: Int) {
        val state = camera.state
        val msg = "Camera $state error $errorCode"
        Log.e(tag, msg)
        logErrorEvent("camera $state $errorCode")
    }

    /**
     * The face status labels appear only for effect 0; the landscape flag picks the landscape
     * label or the portrait label, and any other effect hides both.
     */
    fun updateFaceStatus() {
        if (selectedFx == 0) {
            if (landscape) {
                faceStatusP.visibility = View.GONE
                faceStatusL.visibility = View.VISIBLE
            } else {
                faceStatusP.visibility = View.VISIBLE
                faceStatusL.visibility = View.GONE
            }
        } else {
            faceStatusP.visibility = View.GONE
            faceStatusL.visibility = View.GONE
        }
    }

    /**
     * Only index 1 (9:16) anchors the preview's top below fxView, while every other ratio anchors
     * it below top_bar; the set is cloned from the live layout so that all other constraints are
     * kept.
     */
    private fun updateLayoutConstraints(aspectIndex: Int) {
        val layout = findViewById<ConstraintLayout>(R.id.container)
        val constraints = ConstraintSet()
        constraints.clone(layout)
        if (aspectIndex == 1) {
            constraints.connect(R.id.glView, ConstraintSet.TOP, R.id.fxView, ConstraintSet.BOTTOM)
        } else {
            constraints.connect(R.id.glView, ConstraintSet.TOP, R.id.top_bar, ConstraintSet.BOTTOM)
        }
        constraints.applyTo(layout)
        layout.setConstraintSet(null)
        layout.requestLayout()
    }

    /**
     * Does nothing if the type is unchanged, and restarts the camera only when the two modes use
     * different aspects. For example, with photoAspect 0 and videoAspect 2, switching to video
     * calls setAspect(2); with both at 1, only the buttons change.
     */
    private fun setMediaType(type: Int) {
        if (type != mediaType) {
            val prevAspect = if (mediaType == 1) videoAspect else photoAspect
            mediaType = type
            photoButton.isSelected = type == 0
            videoButton.isSelected = !photoButton.isSelected
            shootVideoImage.visibility = if (videoButton.isSelected) View.VISIBLE else View.GONE
            val newAspect = if (type == 1) videoAspect else photoAspect
            if (newAspect != prevAspect) {
                setAspect(newAspect)
            }
        }
    }

    /**
     * Clears both ready flags and requests a render before reopening. The surface texture is read
     * before close so that the same one is handed back to open with the newly selected camera and
     * aspect.
     */
    private fun restartCamera() {
        ready = false
        engine.setReady(false)
        glView.requestRender()
        val aspectIndex = if (mediaType == 1) videoAspect else photoAspect
        camera.selectedCamera = cameraIndex
        camera.aspectIndex = aspectIndex
        val surfaceTexture = camera.surfaceTexture
        camera.close()
        camera.open(surfaceTexture, camera.aspectIndex)
    }

    /**
     * Queues work on the GL thread through queueEvent instead of running it here. In video mode it
     * either queues RecorderStateAction while recording, starts a recording when audio is granted,
     * or goes through the audio permission flow. In photo mode it captures only when nothing is
     * already recording.
     */
    private fun capture() {
        if (mediaType == 1) {
            if (recording) {
                renderer.glView.queueEvent(RecorderStateAction(renderer, 2))
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                // Any earlier output at the same path is deleted first so the new capture starts
                // from an empty file.
                val path = FileUtil.filePath(this, "recorded.mp4")
                val file = File(path)
                file.delete()
                renderer.glView.queueEvent(CaptureTask(renderer, 1, path, landscape))
                shootVideoImage.isSelected = true
                recordStartTime = System.currentTimeMillis()
                // Formats 3 and 0 as "03:00", so the label starts as "00:00 / 03:00".
                val duration = String.format("%02d:%02d", 3L, 0L)
                recText.text = "${"00:00"} / $duration"
                frameCount = 0
                recView.visibility = View.VISIBLE
                recImage.startAnimation(recAnimation)
                recording = true
            } else {
                val requestCode = audioRequestCode
                val counter = permRequestCounts[requestCode]!!
                // After three requests, the error dialog replaces further requests; otherwise the
                // rationale dialog or a direct request is chosen by the system's rationale answer.
                if (counter >= 3) {
                    showChoiceMessage(permErrorTag, R.string.dlg_perm_error_audio)
                } else {
                    val perms = audioPerms
                    if (shouldShowRationale(perms)) {
                        showTaggedMessage(permExplainTag, R.string.dlg_perm_explain_audio)
                    } else {
                        ActivityCompat.requestPermissions(this, perms, requestCode)
                        permRequestCounts[requestCode] = counter + 1
                    }
                }
            }
        } else if (!recording) {
            // Photo mode writes to its own fixed file and passes mode 0 with the current landscape
            // flag, while video uses mode 1.
            val path = FileUtil.filePath(this, "recorded.jpg")
            val file = File(path)
            file.delete()
            renderer.glView.queueEvent(CaptureTask(renderer, 0, path, landscape))
            recording = true
        }
    }

    /**
     * Returns true as soon as any one permission in the array needs a rationale, and false for an
     * empty array.
     */
    fun shouldShowRationale(perms: Array<String>): Boolean {
        perms.forEach() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it))
                return true
        }
        return false
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * The shoot button is handled even while recording, so that a second press can reach the
     * recording branch of capture. The other buttons are ignored until recording is false.
     */
    override fun onClick(v: View?) {
        if (resumed && ready) {
            if (v == shootButton) {
                capture()
            }
            if (!recording) {
                if (v == aspectButton) {
                    val aspectIndex: Int
                    if (mediaType == 1) {
                        // Cycles through the ratios and wraps to 0 after the last, so 2 becomes 0.
                        videoAspect += 1
                        if (videoAspect >= aspectRatios.size) {
                            videoAspect = 0
                        }
                        aspectIndex = videoAspect
                    } else {
                        photoAspect += 1
                        if (photoAspect >= aspectRatios.size) {
                            photoAspect = 0
                        }
                        aspectIndex = photoAspect
                    }
                    setAspect(aspectIndex)
                } else if (v == cameraButton) {
                    // Wraps to the first entry after the last one in cameraInfos.
                    cameraIndex += 1
                    if (cameraIndex >= camera.cameraInfos.size) {
                        cameraIndex = 0
                    }
                    restartCamera()
                } else if (v == photoButton) {
                    setMediaType(0)
                } else if (v == videoButton) {
                    setMediaType(1)
                }
            }
        }
    }

    /**
     * Saved state takes precedence over preferences, and with neither the front camera is
     * preferred because useFront defaults to true.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        camPrefs = getSharedPreferences("camPrefs", Context.MODE_PRIVATE)
        val useFront: Boolean
        if (savedInstanceState != null) {
            photoAspect = savedInstanceState.getInt("photoAspect")
            videoAspect = savedInstanceState.getInt("videoAspect")
            mediaType = savedInstanceState.getInt("mediaType")
            selectedFx = savedInstanceState.getInt("fx")
            useFront = savedInstanceState.getBoolean("useFront")
        } else {
            photoAspect = camPrefs.getInt("photoAspect", ZERO)
            videoAspect = camPrefs.getInt("videoAspect", ZERO)
            mediaType = camPrefs.getInt("mediaType", ZERO)
            selectedFx = camPrefs.getInt("fx", ZERO)
            useFront = camPrefs.getBoolean("useFront", true)
        }

        setContentView(R.layout.activity_campiggy)
        setupWindowInsets()

        aspectButton = bindButton(R.id.aspectButton)
        cameraButton = bindButton(R.id.cameraButton)
        shootButton = bindButton(R.id.shootButton)
        aspectButton = bindButton(R.id.aspectButton)
        shootVideoImage = findViewById(R.id.shootVideoImage)
        shootVideoImage.visibility = if (mediaType == 1) View.VISIBLE else View.GONE
        photoButton = bindButton(R.id.photoButton)
        videoButton = bindButton(R.id.videoButton)
        photoButton.isSelected = mediaType == 0
        videoButton.isSelected = !photoButton.isSelected

        recView = findViewById(R.id.recView)
        recText = findViewById(R.id.recText)
        recImage = findViewById(R.id.recImage)
        recAnimation = AlphaAnimation(1f, 0f)
        recAnimation.startOffset = 500L
        recAnimation.duration = 100L
        recAnimation.interpolator = LinearInterpolator()
        recAnimation.repeatMode = Animation.REVERSE
        recAnimation.repeatCount = Animation.INFINITE

        findViewById<TextView>(R.id.infoButton)
        infoText = findViewById(R.id.infoText)
        hintText = findViewById(R.id.hintText)
        faceStatusP = findViewById(R.id.faceStatusP)
        faceStatusL = findViewById(R.id.faceStatusL)

        engine = Engine.get(this)
        engine.setMode(0)
        engine.setLandscape(false)
        engine.setArgs(selectedFx, 0)
        glView = findViewById(R.id.glView)
        renderer = CamRenderer().apply {
            renderMode = 1
            orientation = 0
            flipped = false
            audioCapture = AudioCapture().apply {
                channel = 0
                stopLock = Any()
                startLock = Any()
            }
            muxer = MediaEncoder().apply {
                stateLock = Any()
                startLock = Any()
                mode = 0
            }
            surface = null
            encoderEglSurface = null
            glView = this@CamActivity.glView
            activity = this@CamActivity
            engine = Engine.get(this@CamActivity)
        }
        glView.setRenderer(renderer)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // The shorter side of the display; for example, 1080 by 2340 gives 1080.
        val maxPreviewHeight = displayMetrics.let { minOf(it.heightPixels, it.widthPixels) }
        // Devices whose first camera is only at the legacy level fall back to the Camera1 API
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        // Only the first camera id is checked. An empty id list or a CameraAccessException is
        // treated as legacy.
        val hwLevel = try {
            val cameraIds = cameraManager.cameraIdList
            if (cameraIds.isNotEmpty()) {
                cameraManager.getCameraCharacteristics(cameraIds[0])
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)!!
            } else {
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            }
        } catch (e: CameraAccessException) {
            Log.e("Camera2", "getHwLevel", e)
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        }
        var cameraController : CameraController? =
                if (hwLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    Camera2Controller(this)
                } else {
                    null
                }
        if (cameraController == null) {
            cameraController = Camera1Source(this)
            var isFrontUsed = false
            var isBackUsed = false
            // Adds at most one front and one back camera, taking the first of each facing. A
            // second front camera fails the check because isFrontUsed is already true, and a
            // second back camera fails it because isBackUsed is true.
            for (i in 0 until Camera.getNumberOfCameras()) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                val facing = cameraInfo.facing
                val isFront = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                if ((!isFront || !isFrontUsed) && (isFront || !isBackUsed)) {
                    val jCameraInfo = CameraInfo()
                    jCameraInfo.cameraId = i.toString()
                    jCameraInfo.sensorOrientation = cameraInfo.orientation
                    jCameraInfo.frontFacing = isFront
                    jCameraInfo.autoFocus = false
                    cameraController.cameraInfos.add(jCameraInfo)
                    if (jCameraInfo.frontFacing) {
                        isFrontUsed = true
                    } else {
                        isBackUsed = true
                    }
                }
            }
        }
        // Selects the first camera whose facing matches useFront; if none matches, selectedCamera
        // keeps the controller's own value.
        camera = cameraController.apply {
            activity = this@CamActivity
            this.maxPreviewHeight = maxPreviewHeight
            for (i in cameraInfos.indices) {
                if (cameraInfos[i].frontFacing == useFront) {
                    selectedCamera = i
                    break
                }
            }
        }
        cameraIndex = camera.selectedCamera

        // Applies the stored aspect to the layout only; the camera is not opened here.
        val aspectIndex = if (mediaType == 1) videoAspect else photoAspect
        val layoutParams = glView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = aspectRatios[aspectIndex]
        aspectButton.setBackgroundResource(aspectBackgrounds[aspectIndex])
        updateLayoutConstraints(aspectIndex)
        populateThumbnails()
        updateFaceStatus()
    }

    /**
     * Persists the same keys that onCreate reads as a fallback, using the controller's current
     * facing for useFront.
     */
    override fun onDestroy() {
        super.onDestroy()
        camPrefs.edit().apply {
            putInt("photoAspect", photoAspect)
            putInt("videoAspect", videoAspect)
            putInt("mediaType", mediaType)
            putInt("fx", selectedFx)
            putBoolean("useFront", camera.isFrontFacing)
            apply()
        }
    }

    /**
     * Every frame posts a delayed TimerUpdater(this, 0). While recording video, every fifth frame
     * also posts TimerUpdater(this, 1), at frames 5, 10, 15 and so on.
     */
    override fun onFrameAvailable(surface: SurfaceTexture) {
        if (recording && mediaType == 1) {
            ++frameCount
            if (frameCount % 5 == 0) {
                handler.post(TimerUpdater(this, 1))
            }
        }
        handler.postDelayed(TimerUpdater(this, 0), frameDelayMs)
    }

    /**
     * Volume keys are always consumed, even when not ready, so they never reach the default volume
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (ready) {
                capture()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        resumed = false
        if (recording && mediaType == 1) {
            recording = false
            shootVideoImage.isSelected = false
            recImage.clearAnimation()
            recView.visibility = View.GONE
        }
        // Queues a state change on the GL thread and polls the renderer's paused flag every 10 ms,
        // for at most 1500 times 3, that is 4500 ms. This happens before the camera is closed and
        // the view is paused.
        renderer.apply {
            paused = false
            glView.queueEvent(RecorderStateAction(renderer, 0))
            var counter = 0L
            while (!paused) {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {}
                counter += 10L
                if (counter >= 1500L * 3L) {
                    break
                }
            }
            if (!paused) {
                Log.e("CamRenderer", "Renderer did not pause")
            }
        }
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        sensorManager.unregisterListener(this)
        engine.setReady(false)
        glView.requestRender()
        camera.close()
        glView.onPause()
        engine.pause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callbackReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    /**
     * If camera permission is missing, the request or dialog path runs and the return inside the
     * inline forEach leaves onResume itself. In that case resumed stays false, so clicks remain
     * disabled, and firstResume stays true.
     */
    override fun onResume() {
        super.onResume()
        ready = false
        val perms = cameraPerms
        val requestCode = cameraRequestCode
        perms.forEach() {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                val counter = permRequestCounts[requestCode]!!
                if (counter >= 3) {
                    showChoiceMessage(permErrorTag, R.string.dlg_perm_error_camera)
                } else if (shouldShowRationale(perms)) {
                    showTaggedMessage(permExplainTag, R.string.dlg_perm_explain_camera)
                } else {
                    ActivityCompat.requestPermissions(this, perms, requestCode)
                    permRequestCounts[requestCode] = counter + 1
                }
                return
            }
        }
        // The listeners and the renderer are started only after permission is confirmed, and they
        // are stopped again in onPause.
        resumed = true
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(callbackReceiver, IntentFilter("callback"))
        engine.resume()
        glView.onResume()
        renderer.glView.queueEvent(RecorderStateAction(renderer, 1))

        // The interstitial is shown on the first resume and on the first resume after a save, and
        // only if camera permission was never requested by this instance.
        if ((permRequestCounts[requestCode] == 0) && firstResume) {
            showInterstitialAd()
        }
        // Cleared only on resumes that get past the permission check.
        firstResume = false
    }

    /**
     * Writes the same keys as onDestroy, and onCreate prefers these values over the preferences.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("photoAspect", photoAspect)
        outState.putInt("videoAspect", videoAspect)
        outState.putInt("mediaType", mediaType)
        outState.putInt("fx", selectedFx)
        outState.putBoolean("useFront", camera.isFrontFacing)
    }

    /**
     * For a natural-portrait device, landscape is false only when y is above 1 and above x. Held
     * upright (x about 0, y about 9.8) gives portrait; held sideways (x about 9.8, y about 0)
     * gives landscape. A natural-landscape device uses x in the same way.
     */
    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                val x = event.values[0]
                val y = event.values[1]
                if (landscapeDevice == null) {
                    val rotation = windowManager.defaultDisplay.rotation
                    val dm = displayMetrics
                    val w = dm.widthPixels
                    val h = dm.heightPixels
                    // The natural orientation is landscape when rotation 0 or 180 shows a width at
                    // least the height, or when rotation 90 or 270 shows a width at most the
                    // height.
                    landscapeDevice = (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (w >= h)) ||
                            (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (w <= h))
                    if (landscapeDevice == true) {
                        logAnalyticsEvent("info", "is landscape device")
                    }
                }
                val oldLandscape = landscape
                landscape = if (landscapeDevice == true) {
                    !(x > 1.0 && x > y)
                } else {
                    !(y > 1.0 && y > x)
                }
                // The engine and the labels are updated only when the orientation actually flips,
                // not on every reading.
                if (oldLandscape != landscape) {
                    engine.setLandscape(landscape)
                    updateFaceStatus()
                }
            }
        }
    }

}
