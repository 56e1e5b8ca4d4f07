/*
 * Shows a photo with a face-swap effect that the native PhotoEngine renders into a GL view.
 * onCreate restores the last effect id from private preferences, registers for the engine's
 * "callback" broadcasts, creates the engine, pushes the face-swap effect and attaches a renderer.
 * onResume and onPause forward to both the engine and the GL view. onDestroy saves the effect id,
 * unregisters the receiver and destroys the engine. Pan and zoom gestures end in applyPanAndZoom,
 * which clamps the values before the engine gets them.
 */
package com.pridatix.camera;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Size;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PhotoActivity extends BaseActivity implements Callback {
  public static final int DEFAULT_FX = 0;

  public final String TAG = "PhotoActivity";

  public final String saveErrorTag = "saveError";
  public final String openErrorTag = "openError";
  public final String singleFaceTag = "singleFace";
  public final String faceSwapFx = "faceSwap";

  public PanZoomState defaultZoom = new PanZoomState();

  {
    defaultZoom.scale = 1.0f;
  }

  public final ActivityClickListener clickListener = new ActivityClickListener(this, 0);
  public final CallbackReceiver callbackReceiver = new CallbackReceiver(this, 0);
  public final ZoomScaleListener scaleListener = new ZoomScaleListener(this);
  public final PanZoomTouchListener touchListener = new PanZoomTouchListener(this);

  public PhotoEngine engine;
  public GlView glView;
  public ProgressBar progressBar;
  public Button backButton;
  public Button saveButton;
  public Size previewSize;
  public PanZoomState zoom;
  public ScaleGestureDetector scaleDetector;

  public int faceCount;
  public boolean progressShown;
  public boolean resumed;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo);
    setupWindowInsets();

    // The effect id is kept under "fx" in the "photoPrefs" file; onDestroy writes it back under
    // the same key, so the choice survives restarts.
    SharedPreferences prefs = getSharedPreferences("photoPrefs", MODE_PRIVATE);
    selectedFx = prefs.getInt("fx", DEFAULT_FX);

    // Engine events arrive as local broadcasts with action "callback", built in
    // PhotoEngine.callback; this receiver is unregistered in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(callbackReceiver,
        new IntentFilter("callback"));

    backButton = bindButton(R.id.bBack);
    saveButton = bindButton(R.id.bSave);

    progressBar = findViewById(R.id.pbProcessing);

    glView = findViewById(R.id.glPhoto);
    glView.setOnTouchListener(touchListener);
    scaleDetector = new ScaleGestureDetector(this, scaleListener);

    // PhotoEngine.get returns one shared instance per process. The face-swap effect is pushed with
    // the restored id and the default value 1.0.
    engine = PhotoEngine.get(this);
    engine.create();
    PhotoArgs args = new PhotoArgs(selectedFx);
    engine.push(faceSwapFx, args);

    glView = findViewById(R.id.glPhoto);
    CameraRenderer renderer = new CameraRenderer();
    renderer.view = glView;
    // The renderer gets the same instance the activity uses, because get returns the existing
    // object.
    renderer.engine = PhotoEngine.get(this);
    glView.setRenderer(renderer);

    populateThumbnails();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SharedPreferences.Editor prefs = getSharedPreferences("photoPrefs", MODE_PRIVATE).edit();
    prefs.putInt("fx", selectedFx);
    prefs.apply();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(callbackReceiver);
    engine.destroy();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The progress bar is shown while the engine and GL view resume.
    setProgressVisible(true);

    engine.resume();
    glView.onResume();

    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();

    resumed = false;

    // Pausing runs in the reverse order of onResume: the GL view stops before the engine pauses.
    glView.onPause();
    engine.pause();
  }

  @Override
  public View.OnClickListener getClickListener() {
    return clickListener;
  }

  @Override
  public void onDialogCancel(@NonNull String tag) {
    //noinspection StringEquality
    if (tag == saveErrorTag)
      finish();
    else //noinspection StringEquality
      if (tag == openErrorTag)
        finish();
  }

  public void setProgressVisible(boolean visible) {
    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    progressShown = visible;
  }

  public void applyPanAndZoom() {
    // Scale is clamped to the range 0.9 to 2.0. At or below 1.0 the whole image fits in the view,
    // so both offsets go back to zero.
    zoom.scale = Math.max(0.9f, Math.min(2.0f, zoom.scale));

    if (zoom.scale <= 1.0f) {
      zoom.offsetX = 0.0f;
      zoom.offsetY = 0.0f;
    } else {
      // The image is fitted to the view at scale 1. For example, a 4000x3000 preview (aspect
      // 1.333) in a 1080x1920 view is wider than the view's aspect of 0.5625, so baseW is 1080 and
      // baseH is 810.
      float imageAspect = previewSize.getWidth() / (float) previewSize.getHeight();
      float viewW = glView.getWidth();
      float viewH = glView.getHeight();
      float baseW;
      float baseH;
      if (imageAspect > viewW / viewH) {
        baseW = viewW;
        baseH = viewW / imageAspect;
      } else {
        baseH = viewH;
        baseW = viewH * imageAspect;
      }
      // Each offset may move the scaled image by at most half its overflow. At scale 2 in the
      // example, maxOffX is (2160-1080)/2 = 540 and maxOffY is (1620-1920)/2 = -150.
      float maxOffX = (baseW * zoom.scale - viewW) / 2.0f;
      float maxOffY = (baseH * zoom.scale - viewH) / 2.0f;
      // A limit at or below zero means the scaled image is no larger than the view on that axis,
      // so that offset is pinned to 0; in the example, offsetY becomes 0.
      zoom.offsetX = maxOffX <= 0.0f ? 0.0f : Math.max(-maxOffX, Math.min(maxOffX, zoom.offsetX));
      zoom.offsetY = maxOffY <= 0.0f ? 0.0f : Math.max(-maxOffY, Math.min(maxOffY, zoom.offsetY));
    }

    engine.setPanAndZoom(zoom.offsetX, zoom.offsetY, zoom.scale);
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      finish();
    } else if (v == saveButton) {
      // Saving shows the progress bar, and requestRender makes the GL thread draw a frame after
      // the save request.
      setProgressVisible(true);
      engine.save();
      glView.requestRender();
    }
  }
}
