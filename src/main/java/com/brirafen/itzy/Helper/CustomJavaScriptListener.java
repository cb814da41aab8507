package com.brirafen.itzy.Helper;

/**
 * Two-way link between a screen and the page in its WebView. AndroidBridge passes each message
 * from page JavaScript to onCallFromJavaScript on the UI thread.
 */
public interface CustomJavaScriptListener {

    void callToJavaScript(String message);

    void onCallFromJavaScript(String message);
}
