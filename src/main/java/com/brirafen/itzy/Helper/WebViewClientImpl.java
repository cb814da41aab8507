package com.brirafen.itzy.Helper;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the main screen's poster WebView. Links and redirects of the poster page load
 * inside the WebView instead of opening a browser.
 */
public class WebViewClientImpl extends WebViewClient {

    public WebViewClientImpl(Activity activity) {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // false lets the WebView itself load the url.
        return false;
    }
}
