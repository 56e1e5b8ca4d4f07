// Stand-in: AdMob search-ad WebView holder (library code merged into the app; never run).
package app.capture;

import ads.AdRequestParams;
import android.webkit.WebView;

public class AdWebHolder {
    public AdRequestParams requestParams;
    public WebView webView;

    public String getBaseUrl() { return ""; }
}
