// Stand-in: AdMob AdOverlay controller (library code merged into the app; never run).
package services;

import android.app.Activity;

public class OverlayController {
    public Activity activity;
}
