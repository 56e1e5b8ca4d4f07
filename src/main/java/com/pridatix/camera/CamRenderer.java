/*
 * Drives preview and recording from GLSurfaceView callbacks on the GL thread. onSurfaceCreated
 * makes the external texture for the camera, onSurfaceChanged sizes the engine, and onDrawFrame
 * takes the camera frame, lets the engine draw and, while state is 4, copies the frame into the
 * encoder. CaptureTask sets up the encoder surface and switches to state 4. recordFrame calls
 * finishRecording, which tears down audio, the EGL surface and the muxer in that order and hands
 * the result to the main thread. Fields written from other threads are volatile.
 */
package com.pridatix.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import app.dispatch.ArgTask;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the camera screen. On the GL thread it makes the camera's SurfaceTexture (ArgTask 6
 * then opens the camera on it), has the engine draw every frame, and while recording also draws
 * each frame into the video encoder's input surface. Recording ends on request or after 3 minutes.
 * States: 0 released (RecorderStateAction 0), 1 prepared (RecorderStateAction 1), 4 encoding.
 */
public final class CamRenderer implements GLSurfaceView.Renderer {
    /**
     * 180000 ms is 3 minutes; CaptureTask holds the wake lock 60 s longer than this.
     */
    public static final long MAX_RECORDING_MS = 180000L;

    /** Set by CamActivity and not read. */
    public int renderMode;
    /** Orientation hint in degrees of the recording in progress: 270 in landscape, else 0. */
    public int orientation;
    /** Set by CamActivity and not read. */
    public boolean flipped;
    public AudioCapture audioCapture;
    public MediaEncoder muxer;
    /** The video encoder's input surface while recording. */
    public Surface surface;
    /** The EGL window surface on the encoder's input surface while recording. */
    public EGLSurface encoderEglSurface;
    public GLSurfaceView glView;
    public CamActivity activity;
    /**
     * Must be set before the GL view starts rendering, since every callback uses it.
     */
    public Engine engine;

    /** Set by RecorderStateAction 0 on the GL thread; CamActivity.onPause waits for it. */
    public volatile boolean paused;
    /**
     * Checked once per recorded frame, so a stop takes effect only when the next frame is drawn.
     */
    public volatile boolean stopRequested;
    public int state;
    /** 1 while a video capture runs. */
    public int mode;
    /**
     * Held only while recording and cleared in finishRecording before the result is posted.
     */
    public String outputPath;
    public boolean landscape;
    /**
     * Wall-clock start in ms; frame presentation times are measured from it.
     */
    public long startTime;
    public long elapsedMs;
    /** Reset by RecorderStateAction and not read. */
    public int frames;
    public final PowerManager.WakeLock wakeLock;

    public SurfaceTexture surfaceTexture;
    public int textureId;
    public int viewWidth, viewHeight;
    /**
     * Multiples of 16, set by CaptureTask before the encoder starts.
     */
    public int encoderWidth, encoderHeight;

    /**
     * The wake lock comes from the engine's application context, so Engine.get must have run. It
     * is not reference counted, so releasing it when it is not held is allowed.
     */
    public CamRenderer() {
        Context context = Engine.get(null).context;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pridatix:recording");
        wakeLock.setReferenceCounted(false);
    }

    /**
     * A new GL context gets a new camera texture. The old texture is released after ArgTask 6
     * has moved the camera to the new one.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        engine.context("");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        final SurfaceTexture old = surfaceTexture;
        surfaceTexture = new SurfaceTexture(textureId);
        activity.handler.post(new ArgTask(activity, 6, surfaceTexture));
        if (old != null) {
            // Both tasks go to the same handler in order, so the release runs after ArgTask 6.
            activity.handler.post(old::release);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        engine.surface(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceTexture st = surfaceTexture;
        if (st != null) {
            // Takes the newest camera frame; without it the camera runs out of buffers.
            st.updateTexImage();
        }
        engine.draw();
        if (state == 4) {
            recordFrame();
        }
    }

    /**
     * Draws the frame just rendered into the encoder surface, with its time since the start, then
     * finishes the recording when a stop was requested or the 3 minutes are up.
     */
    public void recordFrame() {
        // Frames are timed by the wall clock at the moment they are drawn, not by camera
        // timestamps.
        elapsedMs = System.currentTimeMillis() - startTime;
        if (encoderEglSurface != null) {
            // The view's current surfaces and context are saved so they can be restored after
            // drawing to the encoder.
            EGLDisplay display = EGL14.eglGetCurrentDisplay();
            EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            EGLContext context = EGL14.eglGetCurrentContext();
            EGL14.eglMakeCurrent(display, encoderEglSurface, encoderEglSurface, context);
            // The encoder surface has its own size, so the viewport is switched here and set back
            // to the view size below.
            GLES20.glViewport(0, 0, encoderWidth, encoderHeight);
            engine.blit();
            // eglPresentationTimeANDROID takes nanoseconds: 1500 ms elapsed becomes 1,500,000,000.
            EGLExt.eglPresentationTimeANDROID(display, encoderEglSurface, elapsedMs * 1000000L);
            EGL14.eglSwapBuffers(display, encoderEglSurface);
            EGL14.eglMakeCurrent(display, draw, read, context);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
        // The check comes after the encode, so the last frame is recorded too; at 30 fps the
        // 3-minute limit ends after about 5400 frames.
        if (stopRequested || elapsedMs >= MAX_RECORDING_MS) {
            finishRecording();
        }
    }

    /**
     * Ends the recording: audio first (its end of stream goes through the muxer thread), then the
     * video encoder and muxer. A finished file is saved through RecordingStopper; a file the muxer
     * could not finish is deleted and only the recording UI is reset.
     */
    public void finishRecording() {
        audioCapture.stopRecording();
        audioCapture.releaseRecord();
        releaseEncoderSurface();
        boolean saved = muxer.stop();
        wakeLock.release();
        // Back to prepared, so onDrawFrame stops recording from the next frame.
        state = 1;
        mode = 0;
        // The path is copied before outputPath is cleared so the posted task still has it.
        String path = outputPath;
        outputPath = null;
        if (saved) {
            // 3 minutes in ms is far below the int limit, so the cast keeps the value.
            activity.handler.post(new RecordingStopper(activity, 1, path, landscape, (int) elapsedMs));
        } else {
            new File(path).delete();
            activity.handler.post(new CaptureTask(this, 2, path, landscape));
        }
    }

    /**
     * Makes the EGL window surface on the encoder's input surface. It uses the config of the GL
     * view's context, so that context can draw into it.
     */
    public void createEncoderSurface() {
        // Must be called on the GL thread with the view's context current, after surface holds the
        // encoder's input surface.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        int[] configId = new int[1];
        // The config is searched by its id, so eglChooseConfig returns exactly that config or
        // none.
        EGL14.eglQueryContext(display, EGL14.eglGetCurrentContext(), EGL14.EGL_CONFIG_ID, configId, 0);
        int[] attribs = { EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new RuntimeException("No EGL config for the encoder surface");
        }
        encoderEglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[] { EGL14.EGL_NONE }, 0);
        if (encoderEglSurface == null || encoderEglSurface == EGL14.EGL_NO_SURFACE) {
            // The field is cleared so releaseEncoderSurface never tries to destroy a failed
            // surface.
            encoderEglSurface = null;
            throw new RuntimeException("eglCreateWindowSurface failed " + EGL14.eglGetError());
        }
    }

    /**
     * Destroys the encoder's EGL surface, if any. It runs on the GL thread before the encoder
     * releases its input surface.
     */
    public void releaseEncoderSurface() {
        if (encoderEglSurface != null) {
            // Uses the current display, so the GL context must still be current; a failure is only
            // logged.
            if (!EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderEglSurface)) {
                Log.w("CamRenderer", "eglDestroySurface " + EGL14.eglGetError());
            }
            encoderEglSurface = null;
        }
        // Only drops the reference; this method does not release the Surface.
        surface = null;
    }
}
