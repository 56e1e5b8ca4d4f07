/*
 * Handles the main activity's popup menu. One item opens a privacy options form through the
 * consent library's E2 classes, one shows an about dialog, and one opens a URL from resources in a
 * browser. When the privacy branch cannot show the form, it posts a status code (0 to 3) to a
 * PrivacyOptionsListener through a handler. The about and help branches also log an analytics
 * event through the activity.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

public final class MainMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {

        this.activity = activity;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean result = false;

        // Every click, whether or not a case matches, is reported as consumed, because result is
        // set to true before the switch.
        result = true;

        switch (item.getItemId())
        {
            case R.id.menu_privacy:
            {
                PrivacyOptionsListener privacyOptionsListener = new PrivacyOptionsListener();
                E2.l_2 formLoader = (E2.l_2) E2.c_2.b(activity).x.a();

                E2.D_2.a();
                E2.X_2 consentInfo = (E2.X_2) E2.c_2.b(activity).z.a();
                // With no consent information, status 0 is posted to the listener and no form is
                // shown.
                if (consentInfo == null) {
                    E2.D_2.a.post(new E2.k_2(privacyOptionsListener, 0));
                    break;
                }
                // No value in c.c and b() other than 2: status 1 is posted, and then a retry
                // request may start.
                if (consentInfo.c.c.get() == null && consentInfo.b() != 2) {
                    E2.D_2.a.post(new E2.k_2(privacyOptionsListener, 1));
                    // A retry starts only when c() is true and flag g shows no retry already
                    // running. g is read and set while holding lock e, and the request runs on the
                    // client's executor with this activity.
                    if (consentInfo.c()) {
                        boolean retryInProgress;
                        synchronized (consentInfo.e) {
                            retryInProgress = consentInfo.g;
                        }
                        if (!retryInProgress) {
                            synchronized (consentInfo.e) {
                                consentInfo.g = true;
                            }
                            E2.c_2 client = consentInfo.b;
                            I2.D_2 settings = consentInfo.h;
                            n3.c_2 successListener = new n3.c_2(10, consentInfo);
                            M1.f_2 failureListener = new M1.f_2(12, consentInfo);
                            client.v.execute(new E2.b0_2(client, activity, settings, successListener, failureListener, 0));
                            break;
                        }
                    }
                    // Reaching this point means no retry was started, so both conditions are
                    // logged.
                    boolean updateCalled = consentInfo.c();
                    boolean retryInProgress;
                    synchronized (consentInfo.e) {
                        retryInProgress = consentInfo.g;
                    }
                    Log.w("UserMessagingPlatform", "Retry request is not executed." + " consentInfoUpdateHasBeenCalled=" + updateCalled + ", retryRequestIsInProgress=" + retryInProgress );
                    break;
                } else {
                    // b() equal to 2 posts status 2 and shows no form.
                    if (consentInfo.b() == 2) {
                        E2.D_2.a.post(new E2.k_2(privacyOptionsListener, 2));
                        break;
                    } else {
                        // With no loaded form, status 3 is posted. Otherwise the form is shown on
                        // the activity and a B2.d task is queued on formLoader.b.
                        E2.j_2 form = formLoader.d.get();
                        if (form == null) {
                            E2.D_2.a.post(new E2.k_2(privacyOptionsListener, 3));
                            break;
                        }

                        form.a(activity, privacyOptionsListener);

                        formLoader.b.execute(new B2.d(4, formLoader));
                    }
                }
                break;
            }
            case R.id.menu_about:
            {
                AboutDialogFragment newFragment = new AboutDialogFragment(0);
                newFragment.show(activity.getFragmentManager(), "dlgAbout");

                activity.logAnalyticsEvent("button", "about");
                break;
            }
            case R.id.menu_help:
            {
                // The help item opens the privacy_url string and logs its event as privacy.
                String myUrlString = activity.getResources().getString(R.string.privacy_url);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrlString));
                activity.startActivity(browserIntent);

                activity.logAnalyticsEvent("button", "privacy");
                break;
            }
        }

        return result;

    }
}
