// Stand-in: AdMob BaseAdView (library code merged into the app; never run).
package ads;

import android.content.Context;
import android.view.View;

public class AdViewBase extends View {
    public Controller controller;

    public AdViewBase(Context context) { super(context); }

    public static class Controller {
        public void load(Object request) {}
    }
}
