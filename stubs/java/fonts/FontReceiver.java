// Stand-in: AndroidX ResourcesCompat.FontCallback (library code merged into the app; never run).
package fonts;

import android.graphics.Typeface;

public interface FontReceiver {
    void onTypeface(Typeface typeface);
}
