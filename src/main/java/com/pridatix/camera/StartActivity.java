/*
 * Splash screen that spins a logo while the app starts up. onCreate stores the consent information
 * before the base setup runs, records the original build number, and starts a background task
 * thread. It then requests a consent update, which leads to loadAds. loadAds loads a native ad
 * and, at most once every three minutes, an interstitial. onAdResult either shows the
 * interstitial, when it loaded while the splash is resumed, or starts MainActivity and finishes
 * the splash.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.google.android.ump.UserMessagingPlatform;

import consent.ConsentState;

import tasks.TaskThread;

public final class StartActivity extends BaseActivity implements ConsentHost {
  public View imageView;
  public RotateAnimation animation;
  public Engine engine;

  public static boolean adsEnabled;

  /**
   * -1 means no build number was stored yet.
   */
  public int build = -1;

  public boolean resumed;
  public boolean adRequested;

  public final int defaultBuild = 640;

  public final InterstitialCallback adListener = new InterstitialCallback(this, 2);

  public void loadAds() {
    initAnalytics();
    // Without the ad helper the splash goes straight to the main screen.
    if (interstitialAds == null) {
      startMainActivity();
      return;
    }

    interstitialAds.loadNativeAd(this, this);
    // adRequested is cleared first, so nativeAdDone can move on when no interstitial is requested.
    // For example, if the last interstitial was 100 s ago, 100000 is less than 180000, so the
    // method returns and waits on the native ad alone.
    adRequested = false;
    // At most one interstitial request every three minutes
    if (System.currentTimeMillis() - interstitialAds.timestamp < 180000L)
      return;
    adRequested = true;
    interstitialAds.loadInterstitial(this, this);
  }

  /**
   * The native ad's load has ended (loaded or failed): a splash that waits on it alone (no
   * interstitial requested) moves on.
   */
  public static void nativeAdDone(StartActivity splash) {
    if (splash != null && !splash.adRequested)
      splash.onAdResult(false);
  }

  public void onAdResult(boolean adShown) {
    // An interstitial is shown only while the splash is resumed. Otherwise the ad is dropped and
    // the main screen starts.
    if (adShown && resumed) {
      interstitialAds.interstitialAd.b(adListener);
      interstitialAds.interstitialAd.c(this);
      // The time is recorded when the ad is shown, which starts a new three-minute window.
      interstitialAds.timestamp = System.currentTimeMillis();
    } else {
      if (interstitialAds != null)
        interstitialAds.interstitialAd = null;
      startMainActivity();
    }
  }

  public void startMainActivity() {
    // The spin is stopped, and finish removes the splash, so Back from the main screen does not
    // return to it.
    imageView.clearAnimation();
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Consent first: known before BaseActivity.onCreate, so analytics already logs this launch.
    ConsentState info = UserMessagingPlatform.getConsentInformation(this);
    ResourceHolder.cachedInstance.backing = info;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
    setupWindowInsets();

    // On a first launch the key is missing, so build stays -1. The value 640 is stored, but "-1"
    // is what gets logged; later launches read and log 640.
    build = ((SharedPreferences) getUserData().backing).getInt("origBuild", -1);
    if (build < 0) {
      SharedPreferences.Editor ed = ((SharedPreferences) getUserData().backing).edit();
      ed.putInt("origBuild", defaultBuild);
      ed.apply();
    }
    logAnalyticsEvent("origBuild", Integer.toString(build));
    engine = Engine.get(this);
    setImageView(findViewById(R.id.startImage));

    // The logo turns about its own centre at an even speed, one turn per second, until
    // startMainActivity clears the animation.
    animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatCount(Animation.INFINITE);
    animation.setDuration(1000);
    imageView.startAnimation(animation);

    // A TaskThread running a SaveTask with argument 2 starts while the splash spins.
    TaskThread assetThread = new TaskThread(2, new SaveTask(this, 2));
    assetThread.start();

    // Ads and analytics start (loadAds) once the consent information is updated and any required
    // form is closed, or after a failed update.
    info.requestConsentInfoUpdate(this, new I2.D_2(),
        () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new ConsentFormListener(this)),
        new ResourceHolder(this));
  }

  public void setImageView(View v) {
    imageView = v;
  }

  @Override
  public void onResume() {
    super.onResume();

    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    resumed = false;
  }
}
