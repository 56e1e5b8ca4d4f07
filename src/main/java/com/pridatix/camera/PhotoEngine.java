/*
 * Java side of a native photo library, used as one lazily created instance per process whose
 * native methods manage effects, drawing, pause and resume, saving and thumbnails. Native code
 * reports events through callback, which wraps each one in a local broadcast with action
 * "callback". The broadcast carries a type code, three ints and two strings. It is sent through
 * the application context stored on the first get, so broadcasting does not depend on the activity
 * that created the instance.
 */
package com.pridatix.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PhotoEngine {
  public static final int CALLBACK_IMAGE_READY = 1;
  public static final int CALLBACK_RENDER_READY = 2;
  public static final int CALLBACK_SIZE_CHANGED = 3;
  public static final int CALLBACK_SAVE_DONE = 4;

  public static final int VIEW_STYLE_NORMAL = 1;
  public static final int VIEW_STYLE_CROP = 2;
  public static final int VIEW_STYLE_ROT = 3;
  public static final int VIEW_STYLE_SPLIT = 4;

  static {
    System.loadLibrary("c++_shared");
    System.loadLibrary("exifShared");
    System.loadLibrary("PridatixPhoto");
  }

  public static PhotoEngine instance;
  public Context appContext;

  public static PhotoEngine get(Context context) {
    // Only the first call creates the instance and runs init with that context's assets, its files
    // directory and zero quarter turns; later calls ignore their context argument.
    if (instance == null) {
      Context appContext = context.getApplicationContext();
      instance = new PhotoEngine();
      instance.appContext = appContext;
      instance.init(context, context.getAssets(), context.getFilesDir().getAbsolutePath(), 0);
    }

    return instance;
  }

  public native int push(String fxName, PhotoArgs args);

  public native void init(Context photoActivity, Object manager, String filePath,
      int quarterTurns);

  public native void surface(int width, int height);

  public native void context(String config);

  public native void draw();

  public native void create();

  public native void setView(int style, float value);

  public native void requestRenderCallback();

  public native int count();

  public native void set(PhotoArgs data);

  public native boolean pop();

  public native void save();

  public native void filterThumb(Bitmap thumb, int x);

  public native void pause();

  public native void resume();

  public native void destroy();

  public native void setPanAndZoom(float offX, float offY, float scale);

  /**
   * Every argument goes into the intent under a fixed key, including null strings, so receivers
   * read "type" first and then only the extras that type uses.
   */
  public void callback(int what, int intArg0, int intArg1, int intArg2, String strArg0, String strArg1) {
    Intent intent = new Intent("callback");
    intent.putExtra("type", what);
    intent.putExtra("intArg0", intArg0);
    intent.putExtra("intArg1", intArg1);
    intent.putExtra("intArg2", intArg2);
    intent.putExtra("strArg0", strArg0);
    intent.putExtra("strArg1", strArg1);
    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
  }
}
