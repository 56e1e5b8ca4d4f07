/*
 * Forwards GLSurfaceView renderer callbacks to the engine: surface creation sets up its GL
 * context, size changes pass on the new dimensions, and each frame calls draw. The engine field
 * must be set before rendering starts, because every callback dereferences it.
 */
package com.pridatix.camera;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer implements GLSurfaceView.Renderer {
  public Engine engine;
  public GLSurfaceView surfaceView;
  public VideoActivity activity;

  @Override
  public void onSurfaceCreated(GL10 junk, EGLConfig junk2) {
    engine.context("");
  }

  @Override
  public void onSurfaceChanged(GL10 junk, int width, int height) {
    engine.surface(width, height);
  }

  @Override
  public void onDrawFrame(GL10 junk) {
    engine.draw();
  }
}
