/*
 * Lets the user pick a member skin from a paged carousel and stores the choice through
 * GeneralHelper. On create it paints the background from a downloaded or bundled image. It then
 * compares the member skin server and local versions; when they differ it downloads every listed
 * profile and background image on a background thread under a dim progress overlay, and builds the
 * pager only afterwards. The pager position lives in mSkinPosition, which is zero-based while the
 * stored skin index is one higher, so Done saves the position plus one and Reset saves -1. A
 * Bluetooth disconnect reported by the service closes the screen.
 */
package com.brirafen.itzy.Skin;

import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Common.CustomViews.RoundImageView;
import com.brirafen.itzy.Common.CustomViews.Skin_ViewPager_Adapter;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.AnimationHelper;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinActivity extends ModelActivity {

    public RoundImageView skinImageView;
    private Skin_ViewPager_Adapter adapter;

    /**
     * Set on the first idle stop at the first or last page; a second idle stop there wraps around,
     * and settling on any middle page clears both.
     */
    private boolean isFirstPage;
    private boolean isLastPage;

    private boolean isByClick;

    private Toast mToast;

    /**
     * Zero-based pager page, updated while scrolling; it starts as the stored skin index, which is
     * one-based.
     */
    int mSkinPosition;

    /**
     * Number of entries in the metadata "images" array; written by the download thread and by
     * initPagerView, and read on the UI thread to detect completion.
     */
    int mJsonArraySize;

    /**
     * Entries processed so far by the download thread, shown as "done / total" in the progress
     * label.
     */
    int downloadIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.activity_skin);
        setMainSkinBackground();

        mSkinPosition = GeneralHelper.from(this).getCurrentSkinIdx();
        downloadIdx = 0 ;

        // The overlay is hidden first so that setMemberSkinImage makes it visible only when a
        // download is needed.
        initSkinInfoLabel();
        initDownloadView();

        setMemberSkinImage();

        refreshUI();
    }

    @Override
    protected void onServiceConnected() {

    }

    @Override
    protected void onServiceDisconnected() {

    }


    @Override
    protected void onPause() {
        Log.e("SkinActivity", "========> onPause()");
        // Raised on every pause, whether or not Done or Reset was pressed.
        GeneralHelper.from(this).setChangeSkin(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Chooses the screen background. When the main-skin metadata file exists in app storage, it
     * uses the downloaded image named in that metadata. Otherwise it uses an asset for the current
     * skin index, and falls back to the bundled bg_skin_image drawable when no asset is found or
     * any exception occurs.
     */
    private void setMainSkinBackground() {
        try {
            JSONObject json = DownloadHelper.getInstance(SkinActivity.this).loadSkinMetaData("main_skin_version.json");
            ImageView imageView = findViewById(R.id.imageView2);

            if(json != null)
            {
                String serverVersion = json.getString("version");
                // Version 1.0 keeps whatever image the layout already shows.
                if(serverVersion.equalsIgnoreCase("1.0")) {
                    return;
                }

                String backgroundName = json.getString("backgroundName");
                File mainSkinFile = new File(getFilesDir(), "main_skin_version.json");

                if(mainSkinFile.exists()){
                    // The background file is expected beside the metadata in getFilesDir; skipping
                    // Glide's memory and disk caches lets a replaced file with the same name show
                    // up.
                    Uri uri = Uri.fromFile(new File(getFilesDir().getPath()+"/"+backgroundName));

                    Glide.with(this).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }else {
                    mainSkinFile.delete();
                    int idx = GeneralHelper.from(this).getCurrentSkinIdx();
                    SkinImage skinImage;
                    // Indices of zero or below, such as the -1 written by Reset, fall back to
                    // asset 0.
                    if(idx > 0)
                        skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background",idx);
                    else
                        skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background",0);

                    if(skinImage != null){
                        try {
                            InputStream ims = getAssets().open(skinImage.filePath);
                            Drawable d = Drawable.createFromStream(ims, null);
                            ims.close();
                            imageView.setImageDrawable(d);
                        }catch (IOException ex){
                            ex.printStackTrace();
                        }
                    }else{
                        imageView.setImageResource(R.drawable.bg_skin_image);
                    }

                }
            }else{
                int idx = GeneralHelper.from(this).getCurrentSkinIdx();
                SkinImage skinImage;
                if(idx > 0)
                    skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background",idx);
                else
                    skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background",0);

                if(skinImage != null){
                    try {
                        InputStream ims = getAssets().open(skinImage.filePath);
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imageView.setImageDrawable(d);
                    }catch (IOException ex){
                        ex.printStackTrace();
                    }
                }else{
                    imageView.setImageResource(R.drawable.bg_skin_image);
                }
            }
        } catch (Exception e) {
            ImageView imageView = findViewById(R.id.imageView2);
            imageView.setImageResource(R.drawable.bg_skin_image);
            e.printStackTrace();
        }
    }


    /**
     * Downloads the member skin images only when the stored local version differs from the server
     * version; equal versions build the pager straight away with no overlay.
     */
    private void setMemberSkinImage()
    {
        Log.d("다운로드 확인", "응응");
        final String serverVersion = GeneralHelper.getInstance(this).getMemberSkinServerVersion();
        String localVersion = GeneralHelper.getInstance(this).getMemberSkinLocalVersion();
        if(serverVersion.equalsIgnoreCase(localVersion)) {
            initPagerView();
            Log.d("다운로드 확인", "다운로드 안함");
            return;
        }

        RelativeLayout relativeLayout = findViewById(R.id.skin_dim_layout);
        // The overlay is made opaque at once, without animation, for the duration of the download.
        relativeLayout.setAlpha(1.f);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = DownloadHelper.getInstance(SkinActivity.this).loadSkinMetaData("members_skin_version.json");

                    // A null metadata object throws here and lands in the catch, which marks the
                    // download as failed.
                    mJsonArraySize = json.getJSONArray("images").length();

                    for (int i = 0; i < mJsonArraySize; i++) {

                        Log.d("다운로드 확인", "응응"+ i);
                        String profilePath = json.getJSONArray("images").getJSONObject(i)
                                .getString("profilePath");
                        String profileName = json.getJSONArray("images").getJSONObject(i)
                                .getString("profileName");

                        String backgroundPath = json.getJSONArray("images").getJSONObject(i)
                                .getString("backgroundPath");
                        String backgroundName = json.getJSONArray("images").getJSONObject(i)
                                .getString("backgroundName");

                        String memberName =   (String)json.getJSONArray("images").getJSONObject(i).getJSONObject("member").get("name");

                        // Each entry fetches its profile and background images by joining a URL
                        // prefix with the relative path, and saves them under the given file
                        // names.
                        DownloadHelper.getInstance(SkinActivity.this).doDownload(APIClient.getProfileImageUrl() + profilePath, profileName);
                        DownloadHelper.getInstance(SkinActivity.this).doDownload(APIClient.getBackgroundImageUrl() + backgroundPath, backgroundName);
                        // Counted once both images are saved, so a failed download never makes the
                        // count complete.
                        downloadIdx++;


                        // Label updates are posted to the UI thread; downloadIdx is read when each
                        // runnable runs, so the label may skip intermediate counts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               AutofitTextView textView = findViewById(R.id.skin_progresstitleview);
                               textView.setText( downloadIdx +" / "+mJsonArraySize);

                               // Several posted runnables may see the final count; repeating these
                               // writes is harmless. The local version is saved only when every
                               // entry has been downloaded, so a failure partway leaves versions
                               // unequal and triggers a retry.
                               if(downloadIdx == mJsonArraySize ){
                                   GeneralHelper.getInstance(SkinActivity.this).setMemberSkinDownload(true);
                                   GeneralHelper.getInstance(SkinActivity.this).setMemberSkinLocalVersion(serverVersion);
                               }
                            }
                        });
                    }
                } catch (Exception e) {
                    GeneralHelper.getInstance(SkinActivity.this).setMemberSkinDownload(false);
                } finally {
                    // Runs whether the loop finished or threw, so the pager is built and the
                    // overlay faded out in both cases.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPagerView();
                            hideDimView();
                        }
                    });
                }
            }
        };
        // AsyncTask.execute runs the runnable on AsyncTask's serial background executor, off the
        // UI thread.
        AsyncTask.execute(runnable);
    }

    /**
     * Loads the three bundled fonts from assets on each call and applies them to the title, button
     * and progress labels.
     */
    public void refreshUI() {
        Typeface light_font = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regular_font = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface bold_font = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView skin_navititleview = findViewById(R.id.skin_navititleview);
        AutofitTextView skin_titleview = findViewById(R.id.skin_titleview);
        DoneButton skin_donebutton = findViewById(R.id.skin_donebutton);
        AutofitTextView skin_downloadititleview = findViewById(R.id.skin_downloadititleview);
        AutofitTextView skin_progresstitleview = findViewById(R.id.skin_progresstitleview);

        skin_navititleview.setTypeface(bold_font);
        skin_titleview.setTypeface(light_font);
        skin_donebutton.setTypeface(bold_font);
        skin_downloadititleview.setTypeface(regular_font);
        skin_progresstitleview.setTypeface(light_font);
    }


    public void showDimView(){
        RelativeLayout relativeLayout = findViewById(R.id.skin_dim_layout);
        AnimationHelper.getInstance().alphaAnimation(relativeLayout, true, 1);
    }

    public void hideDimView(){
        RelativeLayout relativeLayout = findViewById(R.id.skin_dim_layout);
        AnimationHelper.getInstance().alphaAnimation(relativeLayout, false, 1);
    }

    /**
     * The exit transition is set after super.finish so that it applies to this closing activity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Prefers the downloaded members metadata and falls back to the copy in assets; with neither,
     * the pager is left without an adapter.
     */
    public void initPagerView()
    {
        JSONObject json = DownloadHelper.getInstance(SkinActivity.this).loadSkinMetaData("members_skin_version.json");

        if(json == null)
           json = DownloadHelper.getInstance(SkinActivity.this).loadSkinMetaDataFromAssets("members_skin_version.json");

        if(json == null)return;

        try {
            // A malformed images array is only logged; mJsonArraySize then keeps its earlier
            // value.
            mJsonArraySize = json.getJSONArray("images").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new Skin_ViewPager_Adapter(this);
        final ViewPager viewPager = findViewById(R.id.viewpager);

        viewPager.setAdapter(adapter);
        // The stored index is one-based, so index 3 opens page 2; the -1 from Reset gives -2,
        // which ViewPager clamps to the first page.
        viewPager.setCurrentItem(mSkinPosition-1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the page at the left edge, so mSkinPosition follows
                // the drag and ends on the settled page.
                mSkinPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Wrap around when settling on the first or last page a second time
                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    if (mSkinPosition == 0) {
                        if (!isFirstPage) {
                            isFirstPage = true;
                        } else {
                            // The count is one past the last index; ViewPager clamps it to the
                            // last page.
                            mSkinPosition = viewPager.getAdapter().getCount();
                            isFirstPage = false;
                        }
                    } else if (mSkinPosition == viewPager.getAdapter().getCount() - 1) {
                        if (!isLastPage) {
                            isLastPage = true;
                        } else {
                            mSkinPosition = 0;
                            isLastPage = false;
                        }

                    } else {
                        isFirstPage = false;
                        isLastPage = false;
                    }
                    // Jumps without animation; for a middle page this reselects the page already
                    // shown.
                    viewPager.setCurrentItem(mSkinPosition, false);

                }
                isByClick = false;
            }
        });

        skinImageView = findViewById(R.id.skin_imageView);
    }

    public void initSkinInfoLabel(){
        TextView textView = findViewById(R.id.skin_titleview);
        textView.setText(getString(R.string.kSTRING_SKIN_TITLE));
    }

    public void initDownloadView(){
        RelativeLayout relativeLayout = findViewById(R.id.skin_dim_layout);
        relativeLayout.setAlpha(0.f);
    }

    public void doBack(View v){
        back();
    }

    /**
     * Advances one page and wraps past the end without animation; for example, with 5 pages, item
     * 4 gives 5, which is reset to 0.
     */
    public void doSkinRight(View v) {
        isByClick = true;

        ViewPager viewPager = findViewById(R.id.viewpager);
        int nextPage = viewPager.getCurrentItem() + 1;

        Log.d("currentPage + 1 : ", String.valueOf(nextPage));

        if(nextPage >= viewPager.getAdapter().getCount()){
            nextPage = 0;
        }

        if(nextPage != 0){
            viewPager.setCurrentItem(nextPage, true);
        }else{
            viewPager.setCurrentItem(nextPage, false);
        }
    }
    /**
     * Steps back one page; from page 0 it wraps to the last page without animation, so with 5
     * pages -1 becomes 4.
     */
    public void doSkinLeft(View v) {
        isByClick = true;

        ViewPager viewPager = findViewById(R.id.viewpager);
        int currentPage = viewPager.getCurrentItem();

        int lastPage = viewPager.getAdapter().getCount();

        Log.d("currentPage", String.valueOf(currentPage));

        currentPage -= 1;

        if(currentPage < 0){
            currentPage = lastPage-1;
        }

        int preIdx = currentPage;

        Log.d("preIdx", String.valueOf(preIdx));

        if(preIdx != lastPage-1){
            viewPager.setCurrentItem(preIdx, true);
        }else{
            viewPager.setCurrentItem(preIdx, false);
        }
    }

    /**
     * Stores -1 so that no member skin is selected, then closes the screen once the alert button
     * is pressed.
     */
    public void doReset(View v){
        GeneralHelper.from(this).setCurrentSkinIdx(-1);
        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SKIN_RESET_DONE), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
    /**
     * Saves the zero-based page as a one-based skin index; for example, page 2 is stored as 3.
     */
    public void doDone(View v){
        GeneralHelper.from(this).setCurrentSkinIdx(mSkinPosition+1);
        finish();
    }

    public void back(){
        finish();
    }

    @Override
    protected void handleMessageFromService(Message msg) {
          // Only connection-state messages are handled; msg.obj is unboxed as an Integer state.
          switch (msg.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                onConnectionStateHasChanged((int) msg.obj);
                break;
        }
    }

    /**
     * On disconnect, cancels any earlier toast so they don't queue, replaces the stored firmware
     * version with a single space, shows a notice and closes the screen.
     */
    private void onConnectionStateHasChanged(int state) {
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            if (mToast != null) {
                mToast.cancel();
            }
            GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");
            mToast = Toast.makeText(this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
            mToast.show();
            back();
        }
    }
}
