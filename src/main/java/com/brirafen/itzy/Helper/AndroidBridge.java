/*
 * Passes messages from a WebView's JavaScript to a Java listener. Calls to callbackHandler are
 * logged and then posted to this handler's thread, where the listener receives them.
 */
package com.brirafen.itzy.Helper;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brirafen.itzy.Base.BaseActivity;

public class AndroidBridge {
	private String TAG = "AndroidBridge";

	private CustomJavaScriptListener listener;
	private WebView mAppView;
	private BaseActivity mContext;
	
	public AndroidBridge(WebView view, BaseActivity context) {
		mAppView = view;
		mContext = context;
	}

	public void setCustomJavascriptListener(CustomJavaScriptListener listener) {
		this.listener = listener;
	}

	/**
	 * The Handler binds to the Looper of the thread that builds this object. Posting to it moves
	 * listener calls off the thread that JavaScript calls arrive on.
	 */
	public final Handler handler = new Handler();
	@JavascriptInterface
	public void callbackHandler(final String _message) {
		Log.d(TAG, _message);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Messages that arrive before a listener is set are logged and then dropped.
				if(listener != null) listener.onCallFromJavaScript(_message);
			}
		});
	}
}
