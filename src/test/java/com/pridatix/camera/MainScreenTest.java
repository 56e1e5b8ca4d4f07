/*
 * Drives the app in Robolectric from the launcher activity, StartActivity, to the main screen and
 * the screens it opens, checking what a user would see and what gets logged. Tests chain screens
 * with follow, which takes the intent an activity last started and builds, creates and resumes its
 * target. Work posted to the main looper runs only when idle is called, so each step that posts
 * work is followed by idle. Ad, analytics and consent outcomes are read back by log tag through
 * ShadowLog. Static singletons and the ump system properties are shared by every test in the
 * process, so resetProcessState clears them before and after each test.
 */
package com.pridatix.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.Qb;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import reviewflow.ReviewException;
import reviewflow.ReviewRequestData;
import shared.AlbumCatalog;
import tasks.ResultTask;

/**
 * Issue 3: the start and main screen jobs, each run from StartActivity as a user runs them (splash,
 * consent, ads, buttons, menu, native ad box, review, interstitial, dialogs, analytics).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context under test, which every activity built here shares, so permissions
     * granted on it apply to screens started later.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /** The process-wide state starts empty and is left empty for the next test class. */
    @Before
    @After
    public void resetProcessState() {
        // Nulling these static holders makes the next StartActivity build fresh instances;
        // otherwise prefs, a loaded native ad or engine state from an earlier test would carry
        // into this one.
        ResourceHolder.prefsInstance = null;
        ResourceHolder.cachedInstance = null;
        AdLoader.instance = null;
        Engine.instance = null;
        // Cleared so that a consent status or update failure set by one test never reaches the
        // next launch.
        System.clearProperty("ump.consentStatus");
        System.clearProperty("ump.updateFails");
    }

    @Test
    public void launchWithConsentLoadsAdsAndAnalyticsThenOpensMainScreen() {
        // setup runs create, start and resume, but the work StartActivity posts to the main looper
        // runs only at the following idle.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // The shadow records every animation started on the view, so the spinner is still found
        // after it has been cleared from the activity's image view.
        List<Animation> spins = shadowOf(start.<View>findViewById(R.id.startImage)).getAnimations();
        assertEquals(Animation.INFINITE, spins.get(0).getRepeatCount());
        assertNull(start.imageView.getAnimation()); // stopped on leaving
        assertEquals(640, app.getSharedPreferences("userdata", 0).getInt("origBuild", -1));
        // The first launch stores origBuild as 640 in userdata, while the analytics event for it
        // carries -1.
        assertTrue(logs("Analytics").contains("wom_origBuild Bundle[{data=-1}]"));
        AdLoader ads = AdLoader.instance;
        assertNotNull(ads);
        assertNull(ads.nativeAd);
        assertNull(ads.interstitialAd);
        // No ad request fills in this environment, so a native load shows up only as this failure
        // line, which names the configured unit id.
        assertTrue(logs("Ads").contains("Native ad failed to load: no fill (" + start.getString(R.string.admob_native_id) + ")"));
        // interstitialLoads counts failure lines, so each interstitial request is counted once it
        // has failed.
        assertEquals(1, interstitialLoads());
        // StartActivity finishes itself once it has started the main screen, which follow then
        // checks and opens.
        assertTrue(start.isFinishing());
        follow(start, MainActivity.class);
    }

    @Test
    public void failedConsentUpdateStillOpensMainScreen() {
        // Makes the consent info update fail; the first ConsentUsm log line records that failure,
        // and the main screen still opens.
        System.setProperty("ump.updateFails", "true");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        assertTrue(logs("ConsentUsm").get(0).startsWith("onConsentInfoUpdateFailure: "));
        assertTrue(start.isFinishing());
        follow(start, MainActivity.class);
    }

    @Test
    public void withoutConsentNoAdIsLoadedNothingIsLoggedAndNoScreenWaits() {
        // Set before launch so StartActivity sees it; the assertions then show that no AdLoader
        // exists and that no line reaches the Analytics or Ads tags.
        System.setProperty("ump.consentStatus", "2");
        MainActivity main = launch().get();
        assertNull(AdLoader.instance);
        // Grants media access before the tap, so the gallery opened next has permission and a
        // provider to query.
        grantMediaAccess();
        main.findViewById(R.id.photoButton).performClick();
        GalleryActivity gallery = follow(main, GalleryActivity.class).get();
        idle();
        // The gallery must stay open even though no ad was ever requested for it to wait on.
        assertFalse(gallery.isFinishing());
        assertTrue(logs("Analytics").isEmpty());
        assertTrue(logs("Ads").isEmpty());
    }

    @Test
    public void mainButtonsOpenGalleryAndCameraAndLogTheirEvents() {
        MainActivity main = launch().get();
        // AlbumCatalog is a process-wide instance; giving it a current album, an index and an item
        // shows that the photo button resets all three before opening the gallery.
        AlbumCatalog albums = AlbumCatalog.instance();
        albums.current = "bucket";
        albums.index = 3;
        albums.items.add(null);
        main.findViewById(R.id.photoButton).performClick();
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photos.getComponent().getClassName());
        // The photo button passes mediaType 0 and the video button, checked below, passes 1.
        assertEquals(0, photos.getIntExtra("mediaType", -1));
        assertNull(albums.current);
        assertEquals(0, albums.index);
        assertTrue(albums.items.isEmpty());
        main.findViewById(R.id.videoButton).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("mediaType", -1));
        main.findViewById(R.id.cameraButton).performClick();
        assertEquals(CamActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each button logs a wom_button event whose data names the button; containsAll ignores
        // order and any other analytics lines.
        assertTrue(logs("Analytics").containsAll(List.of("wom_button Bundle[{data=main_photo}]",
                "wom_button Bundle[{data=main_video}]", "wom_button Bundle[{data=main_camera}]")));
    }

    @Test
    public void menuOpensAboutHelpAndPrivacyOptions() throws Exception {
        // With status 3 the privacy item is visible, unlike the default launch checked in the next
        // test.
        System.setProperty("ump.consentStatus", "3");
        MainActivity main = launch().get();
        Menu menu = openMenu(main);
        assertTrue(menu.findItem(R.id.menu_privacy).isVisible());
        assertTrue(menu.findItem(R.id.menu_about).isVisible());
        assertTrue(menu.findItem(R.id.menu_help).isVisible());
        // The popup's click listener is called directly, the way a tap on an item would reach it.
        PopupMenu.OnMenuItemClickListener click =
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener();

        click.onMenuItemClick(menu.findItem(R.id.menu_about));
        idle();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(main.getString(R.string.appName) + " " + version + "\n" + main.getString(R.string.copyright),
                shadowOf(about).getMessage().toString());
        // The negative button closes the about dialog.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(about.isShowing());

        click.onMenuItemClick(menu.findItem(R.id.menu_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens the privacy_url resource with an ACTION_VIEW intent.
        assertEquals(Uri.parse(main.getString(R.string.privacy_url)), help.getData());

        click.onMenuItemClick(menu.findItem(R.id.menu_privacy));
        idle();
        // The privacy item opens the privacy options form, seen here only through the first
        // ConsentUsm log line.
        assertTrue(logs("ConsentUsm").get(0).startsWith("showPrivacyOptionsForm "));
    }

    @Test
    public void privacyOptionsItemOnlyWhenConsentWasObtained() {
        Menu menu = openMenu(launch().get()); // status 1: consent not required
        assertFalse(menu.findItem(R.id.menu_privacy).isVisible());
        assertTrue(menu.findItem(R.id.menu_about).isVisible());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void nativeAdBoxHiddenWithoutAdAndShowsALoadedOne() {
        // The qualifiers give this test a 411 by 891 dp screen.
        ActivityController<MainActivity> main = launch();
        ViewGroup box = main.get().findViewById(R.id.adBox);
        // INVISIBLE rather than GONE, so the empty box keeps its layout space.
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(0, box.getChildCount());

        FakeNativeAd ad = new FakeNativeAd();
        // A native ad is handed to the loader through its callback, as a successful load would
        // deliver it; the box only picks it up on the next resume, hence the pause and resume.
        new AdCallback(AdLoader.instance, 0, null).onNativeAdLoaded(ad);
        main.pause().resume();
        assertEquals(View.VISIBLE, box.getVisibility());
        NativeAdView adView = (NativeAdView) box.getChildAt(0);
        assertEquals("Headline", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals("Body", ((TextView) adView.getBodyView()).getText().toString());
        assertEquals("Install", ((TextView) adView.getCallToActionView()).getText().toString());
        assertEquals(4.5f, ((RatingBar) adView.getStarRatingView()).getRating(), 0.01f);
        // The icon view holds the very drawable the fake ad's image carries, compared by identity.
        assertSame(ad.c.v, ((ImageView) adView.getIconView()).getDrawable());

        AdLoader.instance.nativeAdLoadTime -= 3600000L; // an hour old: not shown, logged
        main.pause().resume();
        // On resume an ad this old is dropped, the box emptied and hidden, and an OLD_NATIVE_AD
        // error logged.
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(0, box.getChildCount());
        assertTrue(logs("Analytics").contains("wom_error Bundle[{data=OLD_NATIVE_AD}]"));
        // Destroying the activity destroys the native ad, which the fake records in its destroyed
        // flag.
        main.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    @Test
    public void reviewIsRequestedAfterFiveSavesAndItsInfoLaunchedOnce() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        // userData is backed by SharedPreferences; reading them directly shows what the review
        // logic stored.
        SharedPreferences prefs = (SharedPreferences) main.userData.backing;
        // Four saves leave the count one short of the five that trigger a review request.
        for (int i = 0; i < 4; i++) {
            main.userData.incrementSaveCount();
        }
        controller.pause().resume();
        assertEquals(0, prefs.getInt("ratingLastAsked", 0)); // fewer than 5: nothing asked
        assertTrue(ShadowLog.getLogsForTag(main.TAG).isEmpty());

        main.userData.incrementSaveCount();
        controller.pause().resume();
        // After the fifth save, resume stores the current save count, 5, as ratingLastAsked.
        assertEquals(5, prefs.getInt("ratingLastAsked", 0));
        ShadowLog.LogItem failed = ShadowLog.getLogsForTag(main.TAG).get(0);
        assertEquals("review request failed", failed.msg);
        // The review request fails here with error code -1; the activity logs it under its TAG and
        // keeps no review info.
        assertEquals(-1, ((ReviewException) failed.throwable).getErrorCode());
        assertNull(main.getReviewInfo());

        // A completed task carrying review data is handed to the listener by hand, as a successful
        // request would complete.
        ResultTask found = new ResultTask();
        found.complete(new ReviewRequestData(null, false));
        new MainActivityCompleteListener(main, 1).onComplete(found);
        controller.pause().resume();
        // With review info present, the next resume launches the review flow's wrapper activity.
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second resume starts nothing, so the review info is used only once.
        controller.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryAndCameraResumeRequestAnInterstitialWithoutWaiting() {
        MainActivity main = launch().get();
        grantMediaAccess();
        // Clears earlier log lines so interstitialLoads counts only the requests made from here
        // on.
        ShadowLog.clear();
        main.findViewById(R.id.photoButton).performClick();
        ActivityController<GalleryActivity> gallery = follow(main, GalleryActivity.class);
        idle();
        // Opening the gallery makes one interstitial request, yet the screen neither finishes nor
        // shows a waiting dialog.
        assertEquals(1, interstitialLoads());
        assertFalse(gallery.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        gallery.pause().resume(); // not a reloading resume: no request
        idle();
        assertEquals(1, interstitialLoads());

        // Camera and audio permissions are granted so the camera screen opens with no permission
        // dialog, leaving the second request as the only change.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.cameraButton).performClick();
        CamActivity camera = follow(main, CamActivity.class).get();
        idle();
        assertEquals(2, interstitialLoads());
        assertFalse(camera.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void messageDialogReportsItsTagOnOkBackAndSettings() {
        MainActivity main = launch().get();
        // With a rationale to show, the camera screen explains the permission in a message dialog
        // before asking for it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CamActivity camera = openCamera(main, 0).get();
        // Nothing is requested until the dialog's OK is pressed.
        assertNull(shadowOf(camera).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // OK: the explained permission is requested
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(camera).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        camera = openCamera(main, 3).get(); // three requests refused: the error dialog
        // Back on the error dialog closes the camera screen without opening the app's settings
        // page.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertTrue(camera.isFinishing());
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).peekNextStartedActivity().getAction());

        camera = openCamera(main, 3).get();
        // The neutral button opens this app's details page in system settings and then closes the
        // camera screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", camera.getPackageName(), null), settings.getData());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void yesNoDialogReportsYesNoAndCancelToItsListener() {
        // A fixed content URI for the saved photo; the delete dialog must remove exactly this URI
        // when answered yes.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Each pass covers one answer: the negative button, 0 standing for back, and the positive
        // button.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, 0, DialogInterface.BUTTON_POSITIVE}) {
            Intent intent = new Intent(app, SavedPhotoActivity.class)
                    .putExtra("uri", photo.toString())
                    .putExtra("previewPath", app.getFilesDir() + "/preview.jpg");
            // A fresh saved photo screen per pass, so each answer starts from an open screen and
            // an undeleted URI.
            SavedPhotoActivity saved = Robolectric.buildActivity(SavedPhotoActivity.class, intent).setup().get();
            saved.findViewById(R.id.bDelete).performClick();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(saved.getString(R.string.questionDelete), shadowOf(dialog).getMessage().toString());
            if (answer == 0) {
                // Back cancels the dialog, which must act like no.
                dialog.onBackPressed();
            } else {
                dialog.getButton(answer).performClick();
            }
            idle();
            assertFalse(dialog.isShowing());
            // Only yes both finishes the screen and deletes the URI; no and back leave both
            // untouched.
            boolean yes = answer == DialogInterface.BUTTON_POSITIVE;
            assertEquals(yes, saved.isFinishing());
            assertEquals(yes, shadowOf(saved.getContentResolver()).getDeletedUris().contains(photo));
        }
    }

    /** Starts the app as the launcher does and follows the splash to the main screen. */
    private ActivityController<MainActivity> launch() {
        // Each idle runs the work posted by the screen just created before the next screen is
        // followed.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        ActivityController<MainActivity> main = follow(start, MainActivity.class);
        idle();
        return main;
    }

    /** The activity that {@code from} started last, which must be a {@code type}, created and resumed. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call for the same start returns
        // a later one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as mediaType, for the target
        // screen.
        return Robolectric.buildActivity(type, next).setup();
    }

    private static Menu openMenu(MainActivity main) {
        // The menu button shows a PopupMenu, taken back as the latest one from the shadow.
        main.findViewById(R.id.mainMenuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        return popup.getMenu();
    }

    /** Taps Camera with the camera permission missing, then resumes the camera screen again. */
    private static ActivityController<CamActivity> openCamera(MainActivity main, int resumes) {
        main.findViewById(R.id.cameraButton).performClick();
        ActivityController<CamActivity> camera = follow(main, CamActivity.class);
        // Each pause and resume runs the screen's resume-time permission handling once more.
        for (int i = 0; i < resumes; i++) {
            camera.pause().resume();
        }
        idle();
        return camera;
    }

    private void grantMediaAccess() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Registers FakeMediaStore under the media authority so the gallery's queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private static int interstitialLoads() {
        // Every interstitial request fails in this environment, so the failure lines count the
        // requests.
        return (int) logs("Ads").stream().filter(m -> m.startsWith("Interstitial ad failed to load")).count();
    }

    private static List<String> logs(String tag) {
        // Only message texts are compared; level and throwable are dropped.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs every task due on the main looper, which Robolectric otherwise holds until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A native ad as the ad network would deliver one (the stand-in never does). */
    private static final class FakeNativeAd extends Qb {
        /**
         * Set by e(), which destroying the main screen reaches in the ad box test.
         */
        boolean destroyed;

        FakeNativeAd() {
            // a gets a Delegate whose k and j return 4.5 and Install, the values the ad box test
            // then finds in the star rating and call-to-action views.
            a = new Delegate() {
                @Override public double k() { return 4.5; }
                @Override public String j() { return "Install"; }
            };
            // c holds an Image whose v drawable the test compares by identity with the icon view.
            c = new Image();
            c.v = new ColorDrawable(0xff3366cc);
        }

        /**
         * These return the texts the ad box test expects in the headline and body views.
         */
        @Override public String b() { return "Headline"; }
        @Override public String a() { return "Body"; }
        @Override public void e() { destroyed = true; }

        @Override
        public MediaContent f() {
            // A new MediaContent per call, whose delegate answers only false and null.
            MediaContent content = new MediaContent() {};
            content.delegate = new MediaContent.Delegate() {
                @Override public boolean k() { return false; }
                @Override public Object g() { return null; }
                @Override public Object e() { return null; }
            };
            return content;
        }
    }
}
