/*
 * Shows the FAQ screen: it sets fonts on fixed text views, displays the installed app version, and
 * paints a background chosen by the current skin index. onCreate registers the activity in actList
 * and builds the text once through refreshUI. onResume reloads the background every time the
 * screen comes to the front. The background comes from a downloaded skin file named in skin
 * metadata, from a bundled asset, or from the main skin URL as a fallback. Both exits finish with
 * a reverse transition, and firmwareInitializeStart also returns RESULT_OK to the caller.
 */
package com.brirafen.itzy.FAQ;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;

import java.io.IOException;
import java.io.InputStream;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity {


    private static final String TAG = "FAQActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Adds this activity to the actList inherited from BaseActivity.
        actList.add(this);
        // The entry animation pair is set here; finish applies the matching exit pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_qna);

        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the background follows whatever skin index is
        // current at that moment.
        initSkinImage();
    }


    private void showMainBackground() {

        // Posted to the UI thread so the Glide load into the view runs there whichever thread
        // calls this.
        this.runOnUiThread(new Runnable() {
            public void run() {

                String itzy_original_url = GeneralHelper.getInstance(FAQActivity.this).getMainSkinDownload();
                // With an empty URL nothing is loaded, and the view keeps whatever image it
                // already shows.
                if (!"".equals(itzy_original_url)) {
                    ImageView myImageView = findViewById(R.id.bg_imageview);
                    // Both Glide caches are bypassed, so content at the same URL is fetched fresh
                    // on each call.
                    Glide.with(FAQActivity.this).load(itzy_original_url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into( myImageView);
                }
            }
        });
    }

    public void initSkinImage()
    {
        int skinIdx = GeneralHelper.from(FAQActivity.this).getCurrentSkinIdx();
        ImageView myImageView = findViewById(R.id.bg_imageview);

        Log.d("skinIdx", "" + skinIdx);

        // A negative skin index goes straight to the main skin background and skips both the
        // metadata lookup and the asset lookup.
        if (skinIdx < 0) {
            showMainBackground();
            return;
        }
        JSONObject jsonObject = DownloadHelper.getInstance(FAQActivity.this).loadSkinMetaData("members_skin_version.json");
        Boolean bMemberSkinPackageFound = GeneralHelper.getInstance(FAQActivity.this).getMemberSkinDownload();
        // Downloaded member images are used only when the metadata loaded and the member package
        // is flagged as downloaded; otherwise bundled assets are tried.
        if (jsonObject != null && bMemberSkinPackageFound)
        {
            int imageLen = 0;
            try {
                imageLen = jsonObject.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
                showMainBackground();
            }

            // Scans entries until one whose member order equals the skin index. For example, skin
            // index 2 matches the entry with order 2 and loads that entry's backgroundName file
            // from app storage.
            for (int idx = 0; idx < imageLen; idx ++) {

                Log.d("다운로드 확인", "응응" + idx);
                try {
                    JSONObject imageObject = jsonObject.getJSONArray("images").getJSONObject(idx).getJSONObject("member");
                    String itzyName = (String) imageObject.get("name");

                    // The order value is cast directly to int, so it must be stored as a JSON
                    // integer.
                    int item_order_idx = (int) imageObject.get("order");

                    if (skinIdx == item_order_idx) {
                        String backgroundName = jsonObject.getJSONArray("images").getJSONObject(idx).getString("backgroundName");

                        // An empty backgroundName leaves the view unchanged, but the loop still
                        // stops at the matching entry.
                        if (backgroundName != null  && backgroundName.length() > 0) {
                            Glide.with(FAQActivity.this).load("file://" + getFilesDir() + "/" + backgroundName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into( myImageView);
                            Log.d(TAG, "load from local disk");
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry shows the main background, and the loop then moves on to
                    // the next entry.
                    showMainBackground();
                }
            }

        } else {
            // Falls back to a bundled background asset for the skin index; if no asset is found,
            // the main skin URL is tried instead.
            SkinImage skinImageObj = GeneralHelper.getInstance(FAQActivity.this).getAssetFolderFile("background", skinIdx > 0 ? skinIdx : 0);
            if (skinImageObj != null) {
                // try-with-resources closes the asset stream once the drawable is decoded; a read
                // failure leaves the view's current image in place.
                try (InputStream in = getAssets().open(skinImageObj.filePath)) {
                    myImageView.setImageDrawable(Drawable.createFromStream(in, null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                showMainBackground();
            Log.d("MainActivity", "load from resource");
        }
    }

    /**
     * Runs the same metadata lookup as initSkinImage but has no negative-index or package checks.
     * It displays downloaded files through mImageLoader and falls back to the bg_skin_image
     * resource when no asset matches.
     */
    public void initSkinImage_org()
    {
        int skinIdx = GeneralHelper.from(FAQActivity.this).getCurrentSkinIdx();
        ImageView myImageView = findViewById(R.id.bg_imageview);

        JSONObject jsonObject = DownloadHelper.getInstance(FAQActivity.this).loadSkinMetaData("members_skin_version.json");
        if (jsonObject != null)
        {
            int imageLen = 0;
            try {
                imageLen = jsonObject.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int idx = 0; idx < imageLen; idx ++) {

                Log.d("다운로드 확인", "응응" + idx);
                try {
                    JSONObject imageObject = jsonObject.getJSONArray("images").getJSONObject(idx).getJSONObject("member");
                    String itzyName = (String) imageObject.get("name");

                    int item_order_idx = (int) imageObject.get("order");

                    if (skinIdx == item_order_idx) {
                        String backgroundName = jsonObject.getJSONArray("images").getJSONObject(idx).getString("backgroundName");

                        if (backgroundName != null  && backgroundName.length() > 0) {
                            mImageLoader.displayImage("file://" + getFilesDir() + "/" + backgroundName, myImageView);

                            Log.d("MainActivity3", "load from local disk");
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            SkinImage skinImageObj = GeneralHelper.getInstance(FAQActivity.this).getAssetFolderFile("background", skinIdx > 0 ? skinIdx : 0);
            if (skinImageObj != null) {
                try {
                    myImageView.setImageDrawable(Drawable.createFromStream(getAssets().open(skinImageObj.filePath), null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                myImageView.setImageResource(R.drawable.bg_skin_image);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing screen plays end_enter/end_exit instead of the
        // default transition.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }
    public void refreshUI()
    {
        // Fonts are loaded from assets on each call, and all three files must exist under
        // assets/fonts for createFromAsset to succeed.
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface normalFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView qnaNavititleview = findViewById(R.id.qna_navititleview);

        AutofitTextView guideTitleview = findViewById(R.id.qna_guide_titleview);
        AutofitTextView guideSubTitlePre = findViewById(R.id.qna_guide_pretitle);

        AutofitTextView guideSubTitleview1 = findViewById(R.id.qna_guide_subtitleview1);
        AutofitTextView guideSubTitleview2 = findViewById(R.id.qna_guide_subtitleview2);
        AutofitTextView guideSubTitleview3 = findViewById(R.id.qna_guide_subtitleview3);
        AutofitTextView guideSubTitleview4 = findViewById(R.id.qna_guide_subtitleview4);
        AutofitTextView guideSubTitleview5 = findViewById(R.id.qna_guide_subtitleview5);
        AutofitTextView guideSubTitleview6 = findViewById(R.id.qna_guide_subtitleview6);

        AutofitTextView titleview = findViewById(R.id.qna_titleview);
        AutofitTextView subTitleview1 = findViewById(R.id.qna_subtitleview1);
        AutofitTextView subTitleview2 = findViewById(R.id.qna_subtitleview2);
        AutofitTextView subTitleview3 = findViewById(R.id.qna_subtitleview3);
        AutofitTextView subTitleview4 = findViewById(R.id.qna_subtitleview4);
        AutofitTextView applicationVersion = findViewById(R.id.qna_version);
        /*************************************
         Navigation Bar
         *************************************/
        qnaNavititleview.setText(getString(R.string.kSTRING_LEFT_FAQ));
        qnaNavititleview.setTypeface(boldFont);

        /*************************************
         Contents
         *************************************/
        guideSubTitlePre.setTypeface(lightFont);

        // Every body line of the guide and FAQ sections uses the light font, while the navigation
        // title uses bold.
        guideSubTitleview1.setTypeface(lightFont);

        guideSubTitleview2.setTypeface(lightFont);

        guideSubTitleview3.setTypeface(lightFont);

        guideSubTitleview4.setTypeface(lightFont);

        guideSubTitleview5.setTypeface(lightFont);

        guideSubTitleview6.setTypeface(lightFont);

        subTitleview1.setTypeface(lightFont);

        subTitleview2.setTypeface(lightFont);

        subTitleview3.setTypeface(lightFont);

        subTitleview4.setTypeface(lightFont);

        /*************************************
         * Application Version
         *************************************/
        String strAppVersion = "";
        try {
            strAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        applicationVersion.setText(String.format(getString(R.string.kSTRING_APPLICATION_VERSION) + " : " + strAppVersion));

        GeneralHelper.getInstance(FAQActivity.this).getAppUseFirmwareInit();

    }

    /*************************************
     * Left Button Tapped
     *************************************/
    public void doBack(View sender) {
        // Takes a View so it can serve as a click handler; it only finishes through back().
        back();
    }

    public void back() {
        finish();
    }

    public void firmwareInitializeStart(View sender)
    {
        // The caller receives RESULT_OK with an empty intent, and setResult must come before
        // finish for the result to be delivered.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }
}
