/*
 * Shows one web page inside a WebView, titled by the intent's viewtype, and repaints the screen
 * background from the current skin on each resume. onCreate sets up the WebView first, then reads
 * the url and viewtype extras and checks the network. Only then does it load the page, with the
 * app language appended as a lang query parameter. Page scripts can call into the app through the
 * AndroidBridge registered under the name Android, and their JavaScript alerts appear as themed
 * dialogs.
 */
package com.brirafen.itzy.Settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Helper.AndroidBridge;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;

import java.io.IOException;
import java.io.InputStream;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpensourceWebViewActivity extends BaseActivity implements CustomJavaScriptListener {

    private static final String TAG = "OpensourceWebViewActivity";
    private Context mContext;
    private WebView mWebView;
    private String mUrl;
    private Integer mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_opensource_webview);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // Must run before loadUrl below, since it is what assigns mWebView and its clients.
        initWebView();

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            // A missing viewtype extra reads as 0, which selects the privacy title.
            mViewType = intent.getIntExtra("viewtype", 0);
        }

        AutofitTextView naviTitleView = findViewById(R.id.opensource_navititleview);
        // Values 0, 1 and 2 choose the privacy, open-source list and permission guide titles; any
        // other value leaves the title empty.
        if (mViewType == 0)
            naviTitleView.setText(getResources().getString(R.string.kSTRING_SETTING_PRIVACY));
        else if (mViewType == 1)
            naviTitleView.setText(getResources().getString(R.string.kSTRING_SETTING_OPENSOURCE_LIST));
        else if (mViewType == 2)
            naviTitleView.setText(getResources().getString(R.string.kSTRING_SETTING_PERMISSION_GUIDE));
        else
            naviTitleView.setText("");

        boolean status = false;

        status = GeneralHelper.getInstance(this).getWhatKindOfNetwork(this);
        // Without a network the page is never requested: the confirm dialog's button closes the
        // screen, and the return skips loadUrl.
        if (!status) {
            showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });

            return;
        }

        String language = GeneralHelper.getInstance(mContext).getLanguage();
        // For example, a url ending in "/privacy" with language value L is loaded as
        // "/privacy?lang=L".
        mWebView.loadUrl(mUrl + "?lang=" + language);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume rather than once, so the background follows whatever skin setting is
        // current at that moment.
        initSkinImage();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doBack(View v) {
        finish();
    }

    public void doDone(View v) {
        finish();
    }

    private void showMainBackground() {
        // Posted to the UI thread so it can be called from any thread; Glide loads the stored main
        // skin path into the background view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Main Background Image
                String backgroundName = GeneralHelper.getInstance(OpensourceWebViewActivity.this).getMainSkinDownload();
                if (backgroundName != "") {
                    ImageView bgImage = findViewById(R.id.bg_imageview);
                    Glide.with(OpensourceWebViewActivity.this).load(backgroundName).into(bgImage);
                }
            }
        });
    }

    /**
     * Chooses the background in three steps. A negative skin index uses the main skin. Missing
     * member metadata, or no member-skin download, uses the bundled asset for that index, or the
     * main skin when there is none. Otherwise it uses the downloaded image whose member order
     * equals the index.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView bgImage = findViewById(R.id.bg_imageview);

        Log.d("skinIdx", "" + skinIdx);
        if (skinIdx < 0) {
            showMainBackground();
            return;
        }

        JSONObject json = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
        Boolean isMemberSkin = GeneralHelper.getInstance(this).getMemberSkinDownload();

        if (json == null || !isMemberSkin) {
            SkinImage image = GeneralHelper.getInstance(this).getAssetFolderFile("background", skinIdx > 0 ? skinIdx : 0); // 메인 백그라운드이미지
            if (image != null) {
                // Try-with-resources closes the asset stream once the drawable has been decoded
                // from it.
                try (InputStream ims = getAssets().open(image.filePath)) {
                    Drawable d = Drawable.createFromStream(ims, null);
                    bgImage.setImageDrawable(d);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                showMainBackground();
            }
            Log.d(TAG, "load from resource");
            return;
        }

        int size = 0;
        // If the images array can't be read, size stays 0, so the loop below is skipped and only
        // the main skin is shown.
        try {
            JSONArray jsonarray = json.getJSONArray("images");
            size = jsonarray.length();
        } catch (JSONException e) {
            e.printStackTrace();
            showMainBackground();
        }


        for (int i = 0; i < size; i++) {
            Log.d("다운로드 확인", "응응" + i);
            JSONObject item;
            try {
                item = json.getJSONArray("images").getJSONObject(i);
                JSONObject member = item.getJSONObject("member");
                String name = (String) member.get("name");
                int order = (int) member.get("order");
                // The first entry whose member order matches wins; break stops the scan, and an
                // empty backgroundName leaves the current image in place.
                if (skinIdx == order) {
                    String backgroundName = json.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                    if (backgroundName != null && backgroundName.length() > 0) {
                        Glide.with(this).load("file://" + getFilesDir() + "/" + backgroundName).into(bgImage);
                        Log.d(TAG, "load from local disk");
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A bad entry shows the main skin and the loop goes on, so a later matching entry
                // can still replace that image.
                showMainBackground();
            }
        }
    }

    public void initWebView() {
        mWebView = findViewById(R.id.opensource_webview);

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // handles taps itself.
                return false;
            }
        });

        // WebView 설정
        // Java스크립트 사용함으로 설정 - 보안상의 이유로 필요한 경우에만 사용하는 것이 안전
        mWebView.getSettings().setJavaScriptEnabled(true);
        // WebView 자원 캐시모드
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Of the two cache-mode calls, this later one sets the mode in effect.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        AndroidBridge androidBridge = new AndroidBridge(mWebView, this);
        androidBridge.setCustomJavascriptListener(this);
        // Together with wide viewport support, pages are laid out at their declared width and then
        // zoomed out to fit the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // 항상 세로 스크롤바를 표시
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Without this, the scrollbar would fade out after scrolling stops.
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Page scripts reach the bridge as window.Android; only the AndroidBridge methods marked
        // for JavaScript can be called.
        mWebView.addJavascriptInterface(androidBridge, "Android");

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(mContext.getString(R.string.app_name));
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays up until onPageFinished dismisses it.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // WebViewClient 등록 - 페이지가 열릴때 알람, 닫힌지 감지
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start, including navigations inside the view, and dismissed
                // at the matching finish.
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.dismiss();
            }
        });

        // WebChromeClient 세팅
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(OpensourceWebViewActivity.this, R.style.AlertDialogTheme)
                        .setTitle(OpensourceWebViewActivity.this.getString(R.string.kSTRING_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming releases the page script, which stays blocked
                                        // while a JavaScript alert is open.
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView that the alert is handled here, so it shows no
                // dialog of its own.
                return true;
            }
        });

    }

    /**
     * This activity is handed to the bridge as its listener in initWebView.
     */
    @Override
    public void callToJavaScript(String s) {

    }

    @Override
    public void onCallFromJavaScript(String s) {

    }
}
