/*
 * Launches StartActivity through Robolectric, then keeps idling the main looper and building
 * whichever activity the current one started, printing a text picture of each screen. The loop
 * ends when a screen starts nothing. The test then expects exactly two screens: a first one that
 * is finishing and a MainActivity whose four buttons are visible. describe and appendShown walk
 * each window's view tree depth-first to produce the printout.
 */
package com.pridatix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and follows each activity it starts, printing what every
 * screen shows. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainScreenWithItsButtons() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before describe reads them.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        List<Activity> screens = new ArrayList<>();
        while (activity != null) {
            screens.add(activity);
            System.out.println(describe(activity));
            // Runs the work posted to the main looper, so an activity started from a handler or
            // Runnable is recorded before the next intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each started activity is followed
            // once; null ends the walk.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next screen is built from the intent's component class name and gets the intent
            // itself, so it sees the same extras.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
        }
        assertEquals(2, screens.size());
        assertTrue(screens.get(0).isFinishing());
        Activity main = screens.get(1);
        assertTrue(main instanceof MainActivity);
        for (int id : new int[] {R.id.photoButton, R.id.videoButton, R.id.cameraButton, R.id.mainMenuButton}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    /** The screen's title, then each text and button that is shown. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"\n");
        appendShown(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void appendShown(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // a hidden group's whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only images that have an id are printed, by resource entry name; an image without an id
        // adds nothing.
        if (view instanceof ImageView && view.getId() != View.NO_ID) {
            out.append("  <image " + view.getResources().getResourceEntryName(view.getId()) + ">\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons are put in brackets to tell them from plain
            // text; empty texts were already skipped.
            out.append(view instanceof Button ? "  [" + ((TextView) view).getText() + "]\n"
                    : "  " + ((TextView) view).getText() + "\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendShown(group.getChildAt(i), out);
            }
        }
    }
}
