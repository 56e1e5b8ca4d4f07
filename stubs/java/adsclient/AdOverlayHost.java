// Stand-in: AdMob AdOverlay layout (library code merged into the app; never run).
package adsclient;

import android.view.ViewGroup;

public class AdOverlayHost {
    public ViewGroup container;
}
