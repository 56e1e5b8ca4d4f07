// Stand-in: androidx.webkit WebViewProviderAdapter (library code merged into the app; never run).
package webview;

public class WebViewProxy {
    public WebViewProxy(Object delegate) {}
}
