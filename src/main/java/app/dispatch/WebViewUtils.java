/*
 * Wraps WebView instances in WebViewProxy objects from the shared webkit provider, reusing one
 * proxy per view while the cache feature is supported. It also reads the variations header when
 * that feature is supported.
 */
package app.dispatch;

import webview.WebFeatures;
import webview.WebViewProxy;
import webview.WebkitFactory;

import android.net.Uri;
import android.webkit.WebView;

import java.util.WeakHashMap;

abstract public class WebViewUtils {

	public static final boolean enabled;
	public static final WeakHashMap viewCache;
	
	static {
		Uri.parse("*");
		Uri.parse("");
		enabled = true;
		viewCache = new WeakHashMap<>();
	}
	
	// Reuses one wrapper per WebView while caching is supported, otherwise wraps anew each time.
	public static WebViewProxy wrapWebView(WebView webView) {
		if (WebFeatures.CACHE_FEATURE.isSupported() && enabled) {
			WeakHashMap cache = viewCache;
			WebViewProxy proxy = (WebViewProxy) cache.get(webView);
			if (proxy == null) {
				proxy = new WebViewProxy(WebkitFactory.provider.createWebView(webView));
				cache.put(webView, proxy);
			}
			return proxy;
		}
		return new WebViewProxy(WebkitFactory.provider.createWebView(webView));
	}
	
	/**
	 * Throws the unsupported-feature exception rather than returning a value when the variations
	 * feature is missing.
	 */
	public static String getVariationsHeader2() {
		if (!WebFeatures.VARIATIONS_FEATURE.isSupported()) {
			throw WebFeatures.unsupported();
		}
		return WebkitFactory.provider.getStatics().getVariationsHeader();
	}
}
