// Stand-in: androidx.webkit WebViewGlueCommunicator (library code merged into the app; never run).
package webview;

import android.webkit.WebView;

public final class WebkitFactory {
    public static Provider provider;

    public interface Provider {
        Object createWebView(WebView webView);

        Statics getStatics();
    }

    public interface Statics {
        String getVariationsHeader();
    }
}
