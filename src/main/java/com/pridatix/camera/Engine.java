/*
 * Bridges Java to the app's native library. The static initializer loads the C++ shared runtime
 * and then the native library, before any native method can be called. get() lazily builds one
 * process-wide instance bound to the application context and runs native create with the asset
 * manager and files directory. callback() turns five values into a local broadcast with the action
 * "callback".
 */
package com.pridatix.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;

// Native camera engine
public class Engine {
    public static final int CALLBACK_NR_FACES = 1;

    /**
     * Shared instance filled by get(); it stays null until the first get() call.
     */
    public static Engine instance = null;
    /**
     * Application context used by callback() to reach LocalBroadcastManager; it must be set before
     * callback() runs.
     */
    public Context context = null;

    static {
        // The C++ runtime is loaded first so the native library's dependency on it can resolve.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Pridatix");
    }

    /**
     * Only the first call uses its context argument; later calls return the same object. The
     * instance is published before native create runs.
     */
    public static Engine get(Context context) {
        if (instance == null) {
            // The application context is used so the long-lived instance keeps no Activity alive.
            Context appContext = context.getApplicationContext();
            Engine engine = new Engine();
            instance = engine;
            engine.context = appContext;
            engine.create(appContext, appContext.getAssets(), appContext.getFilesDir().getAbsolutePath());
        }
        return instance;
    }

    /**
     * Runs native create like get(), but does not store this object in instance.
     */
    public Engine(Context context) {
        Context appContext = context.getApplicationContext();
        Engine engine = this;
        engine.context = appContext;
        engine.create(appContext, appContext.getAssets(), appContext.getFilesDir().getAbsolutePath());
    }

    /**
     * Leaves context null and skips native create; get() sets both itself.
     */
    public Engine() {}

    // Native library methods
    public native void create(Context context, Object assets, String fileDir);
    public native void surface(int width, int height);
    public native int draw();
    public native void blit();
    public native void pause();
    public native void resume();
    public native void release();
    public native boolean loadAssets();
    public native void setPreview(int width, int height, int rot, boolean front);
    public native void setReady(boolean ready);
    public native void setMode(int mode);
    public native int context(String net);
    public native void setSync(boolean sync);
    public native void frame(byte[] frame, int width, int height);
    public native void frame2(ByteBuffer frame, int width, int height, int rowStride);
    public native int save(String path);
    public native void setLandscape(boolean landscape);
    public native void makeThumb(Bitmap src, Bitmap dst);
    public native void audioFxBegin(int frameSize, int channels);
    public native void audioFxEnd();
    public native void audioFxTransform(float speed, short[] samples);
    public native void setArgs(int mode, int value);

    public native void videoFrame(int width, int height,
                                  int yStride, int uvStride, int uvStep,
                                  ByteBuffer nv21Y, ByteBuffer nv21U, ByteBuffer nv21V, long timestamp);

    /**
     * The extras use the keys type, intArg0, intArg1, strArg0 and strArg1. Receivers registered
     * with LocalBroadcastManager in this process read the values by those keys.
     */
    public void callback(int type, final int intArg0, final int intArg1, final String strArg0, final String strArg1) {
        final Intent intent = new Intent("callback");
        intent.putExtra("type", type);
        intent.putExtra("intArg0", intArg0);
        intent.putExtra("intArg1", intArg1);
        intent.putExtra("strArg0", strArg0);
        intent.putExtra("strArg1", strArg1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
