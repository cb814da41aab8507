package com.brirafen.itzy.Permission;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;

/**
 * Shows the server's permission guide page (SERVER_PERMISSION_GUIDE_URL) and returns RESULT_OK
 * when the user agrees. MainActivity starts it for request 112 and, on RESULT_OK, stores the
 * agreement and the guide version before checking app permissions.
 */
public class PermissionGuideActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_permission_guide);

        mWebView = findViewById(R.id.permission_guide_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());

        // Same page and language parameter as the settings screen's permission guide.
        String url = GeneralHelper.getInstance(this).getPermissionGuideUrl();
        String language = GeneralHelper.getInstance(this).getLanguage();
        mWebView.loadUrl(url + "?lang=" + language);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    // 동의 버튼
    public void doAgree(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
