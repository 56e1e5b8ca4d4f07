// Stand-in: androidx.webkit WebViewFeatureInternal (library code merged into the app; never run).
package webview;

public final class WebFeatures {
    public static Feature CACHE_FEATURE, VARIATIONS_FEATURE;

    public static RuntimeException unsupported() { return new UnsupportedOperationException(); }

    public static class Feature {
        /**
         * Always false here; androidx.webkit checks the framework and the WebView.
         */
        public boolean isSupported() { return false; }
    }
}
