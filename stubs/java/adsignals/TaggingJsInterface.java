// Stand-in: AdMob TaggingLibraryJsInterface (library code merged into the app; never run).
package adsignals;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import com.google.android.gms.internal.ads.c5;
import com.google.android.gms.internal.ads.hs;

/**
 * Fields only hold state; appendSignals returns its URI unchanged and ping does nothing.
 */
public class TaggingJsInterface {
    public WebView webView;
    public Context context;
    public hs clickSignals;
    public SignalAppender signalAppender;
    public UrlPinger urlPinger;

    public static class SignalAppender {
        public Uri appendSignals(Uri uri, Context context, View view, Activity activity) throws c5 { return uri; }
    }

    public static class UrlPinger {
        public void ping(String url, Object a, Object b, Object c) {}
    }
}
