/*
 * Runs the settings screen: it shows the app version and the stored device firmware version,
 * paints a skin background, opens web pages, resets the app and reacts to messages from the base
 * class's Bluetooth service. When the service connects, checkBatteryState sets isConnected and
 * doBattery sends a battery request through mService. The reply comes back through
 * handleMessageFromService, which reads the fourth byte and writes it into the firmware label. A
 * disconnect message clears the stored firmware version, shows a toast and returns to
 * MainActivity.
 */
package com.brirafen.itzy.Settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Connect.ConnectionManager;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends ModelActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Written only by checkBatteryState and read by doBattery, so no battery request is sent until
     * the service has reported STATE_CONNECTED.
     */
    boolean isConnected = false;
    /**
     * Holds the last disconnect toast so the next disconnect can cancel it before showing a new
     * one, which keeps toasts from queuing up.
     */
    Toast mToast;

    // lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The start animations are paired with the end animations in finish and backTop, so
        // entering and leaving this screen animate as a pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        
        PackageInfo info;
        // Starts empty so that a failed package lookup leaves the version label blank instead of
        // null.
        String appVersion = "";
        try {
            // Looks up this app's own package, so NameNotFoundException should not occur in
            // practice, but it must still be caught.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AutofitTextView appVersionTextView = findViewById(R.id.app_version);
        appVersionTextView.setText(appVersion);

        // Shows the stored firmware version with a "(0)" suffix until a battery reply gives the
        // real byte.
        showFirmwareVersion(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the skin on every resume, not only in onCreate, so a skin chosen on another
        // screen appears when the user returns here.
        initSkinImage();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }



    private void showMainBackground (){
        // Posts the work to the UI thread so it can be called from any thread, since Glide's
        // into() and view access must run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mainBackgroundSkinImage = GeneralHelper.getInstance(SettingsActivity.this).getMainSkinDownload ();
                // An empty stored path means no downloaded main skin, and the view keeps whatever
                // image it already has.
                if (!"".equals(mainBackgroundSkinImage)) {
                    ImageView imageView = findViewById(R.id.bg_imageview);
                    // Skipping both Glide caches makes every load read the file again, so a newly
                    // downloaded file at the same path is shown instead of a stale cached bitmap.
                    Glide.with(SettingsActivity.this)
                            .load(mainBackgroundSkinImage)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                }
            }
        });
    }
    public void initSkinImage() {
        // A negative index sends the screen straight to the main background. A non-negative one is
        // matched against the downloaded metadata, or against the bundled asset files when nothing
        // was downloaded.
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView imageView = findViewById(R.id.bg_imageview);

        Log.d("skinIdx", ""+skinIdx);

        if (skinIdx < 0) {

            showMainBackground ();
            return;
        }

        JSONObject metaData = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
        Boolean isDownloaded = GeneralHelper.getInstance(this).getMemberSkinDownload();

        if (metaData != null && isDownloaded) {   // 다운로드 된 이미지 사용
            int count = 0;
            try {
                // If "images" is missing, count stays 0, the loop is skipped and only the main
                // background is shown.
                count = metaData.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
                showMainBackground ();
            }
            for (int i=0; i<count; i++) {
                Log.d("다운로드 확인", "응응" + i);
                try {

                    // Each entry is read as images[i].member. An entry without a member or order
                    // throws JSONException, which shows the main background and moves on to the
                    // next entry.
                    JSONObject member = metaData.getJSONArray("images").getJSONObject(i).getJSONObject("member");
                    String fullName = (String) member.get("name");

                    // 멤버 순서가 같으면
                    if (skinIdx == ((Integer)member.get("order")).intValue()){

                        String skinName = metaData.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                        if (skinName != null && skinName.length()>0){
                            Glide.with(this)
                                    .load("file://"+getFilesDir()+ "/" +skinName )
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(imageView);

                            Log.d(TAG, "SettingActivity : load from local disk");
                        }
                        // Returns at the first matching order even when backgroundName is empty,
                        // so later entries with the same order are never checked.
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showMainBackground ();
                }
            }
        } else {    // asset folder, background 폴더에 있는 이미지 사용
            // skinIdx is already non-negative here, so the conditional passes it through
            // unchanged. For example, 3 stays 3 and 0 stays 0.
            SkinImage image = GeneralHelper.getInstance(this).getAssetFolderFile("background", (skinIdx <= 0)?0:skinIdx);
            if (image != null) {
                // try-with-resources closes the asset stream once the drawable is decoded. An
                // IOException leaves the current image in place.
                try (InputStream in = getAssets().open(image.filePath)) {
                    Drawable drawable = Drawable.createFromStream(in, null);
                    imageView.setImageDrawable(drawable);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showMainBackground ();
            }

            Log.d(TAG,  "load from resource");
        }
    }
    /**
     * Works like initSkinImage but does not check the download flag, maps any negative index to
     * asset 0 and uses mImageLoader. If no asset matches, it falls back to the bundled
     * bg_skin_image drawable instead of the main background.
     */
    public void initSkinImage_org() {
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView imageView = findViewById(R.id.bg_imageview);

        JSONObject metaData = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");

        if (metaData != null) {   // 다운로드 된 이미지 사용
            int count = 0;
            try {
                count = metaData.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i=0; i<count; i++) {
                Log.d("다운로드 확인", "응응" + i);
                try {

                    JSONObject member = metaData.getJSONArray("images").getJSONObject(i).getJSONObject("member");
                    String fullName = (String) member.get("name");
                    // 멤버 순서가 같으면
                    if (skinIdx == ((Integer)member.get("order")).intValue()){
                        String skinName = metaData.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                        if (skinName != null && skinName.length()>0){
                            mImageLoader.displayImage("file://"+getFilesDir()+ "/" +skinName, imageView);
                            Log.d("MainActivity2", "load from local disk");
                        }
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {    // asset folder, background 폴더에 있는 이미지 사용
            SkinImage image = GeneralHelper.getInstance(this).getAssetFolderFile("background", (skinIdx <= 0)?0:skinIdx);
            if (image != null) {
                try {
                    Drawable drawable = Drawable.createFromStream(getAssets().open(image.filePath), null);
                    imageView.setImageDrawable(drawable);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageView.setImageResource(R.drawable.bg_skin_image);
            }
        }
    }

    public void showPrivacyGuide(View view) {
        String url = GeneralHelper.getInstance(SettingsActivity.this).getPrivacyUrl();
        // All three web-page buttons open the same activity and differ only in the url and
        // viewtype extras. This one passes viewtype 0, the next two pass 1 and 2.
        Intent assignActivity = new Intent(this, OpensourceWebViewActivity.class);
        assignActivity.putExtra("url", url);
        assignActivity.putExtra("viewtype", 0);
        startActivity(assignActivity);

    }

    public void showOpenSourceList(View view) {
        String url = GeneralHelper.getInstance(SettingsActivity.this).getOpenSourceListUrl();
        Intent assignActivity = new Intent(this, OpensourceWebViewActivity.class);
        assignActivity.putExtra("url", url);
        assignActivity.putExtra("viewtype", 1);
        startActivity(assignActivity);
    }

    public void showPermissionGuide(View view){
        String url = GeneralHelper.getInstance(SettingsActivity.this).getPermissionGuideUrl();
        Intent assignActivity = new Intent(this, OpensourceWebViewActivity.class);
        assignActivity.putExtra("url", url);
        assignActivity.putExtra("viewtype", 2);
        startActivity(assignActivity);
    }

    public void showResetGuide(View view) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialog.setTitle(getString(R.string.kSTRING_COMMON_INITIALIZE));
        // Not cancelable, so only the Yes or No button can close the dialog.
        alertDialog.setMessage(getString(R.string.kSTRING_COMMON_INITIALIZE_DESC))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets the helper's stored settings before the files are deleted.
                        GeneralHelper.from(SettingsActivity.this).resetAppWithoutPincode();

                        // 앱 내부 파일(스킨 이미지 포함) 삭제
                        File directory = getApplicationContext().getFilesDir();
                        deleteDirectory(directory);

                        // finishAffinity closes this task's activities and System.exit then ends
                        // the process, so no in-memory state from before the reset survives.
                        finishAffinity();
                        System.exit(0);
                    }
                })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), null);

        final AlertDialog alertDlg = alertDialog.create();
        alertDlg.show();
    }

    private void showFirmwareVersion(int reset) {
        AutofitTextView firmware = findViewById(R.id.firmware_version);

        // Formats the label as "<stored version> (<reset>)". For example, a stored "1.2" with
        // reset 10 reads "1.2 (10)".
        String showedVersion = GeneralHelper.getInstance(this).getDeviceFirmwareVersion() + " (" + reset +")";
        firmware.setText(showedVersion);

    }

    /**
     * Deletes depth-first, clearing each subdirectory before removing it, because File.delete
     * fails on a directory that is not empty. Individual delete failures are ignored.
     */
    private void deleteDirectory (File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null on an I/O error. In that case only the directory itself is
            // tried, which fails if it still has contents.
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory())
                        deleteDirectory(child);
                    else
                        child.delete();
                }
            }
            dir.delete();
        }
    }

    // button click
    public void doBack(View view) {
        finish();
    }

    // Battery check routine
    private void checkBatteryState() {
            // isConnected must be set before doBattery, because doBattery does nothing while it is
            // false. Only STATE_CONNECTED counts as connected.
            isConnected = false;
            // Reads mService from the base class. A null service counts as not connected.
            if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
            } else {
                isConnected = false;
            }

            doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu);
    }

    // Battery information check
    public void doBattery(GeneralHelper.BatteryCheckType type) {

        if (isConnected == false) {
            return;
        }

        // Stores the check type in the shared helper before the request is sent, so code that
        // reads the helper later sees which menu asked.
        GeneralHelper.getInstance(this).batteryCheckType = type;
        mService.requestBattery16();
    }

    // Connection state
    private void onConnectionStateHasChanged(int state) {

        // Every state change is passed on to ConnectionManager first. Only a disconnect triggers
        // further action on this screen.
        ConnectionManager.getInstance().setConnectionState(state);

        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                if (mToast != null) {
                    mToast.cancel();
                }

                // Sets the stored firmware version to a single space, so the label shows " (n)"
                // until a device reports a version again.
                GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");

                mToast = Toast.makeText(this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
                mToast.show();

                backTop();

                break;
        }
    }

    public void backTop() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and finishes the
        // activities above it, including this screen, instead of stacking a new copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivity);

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void handleMessageFromService(Message msg) {
        // Logs the message code in hex so it can be compared with the MessageType constants.
        Log.e(TAG, "msg.what : " + Integer.toHexString(msg.what));
        switch (msg.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                // For this message, msg.obj must be a boxed Integer. A null or another type throws
                // here instead of being ignored.
                onConnectionStateHasChanged((int)msg.obj);
                break;
            // All four battery message types fall through to the same parsing, and each one is
            // expected to carry a byte array in msg.obj.
            case MessageType.LightStickControlCommand_Battery16:
            case MessageType.LightStickControlCommand_Battery_Response17:
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:

                Log.d(TAG, "SettingsActivity > recv B2 배터리 정보" );
                byte [] data = (byte [])msg.obj;

                if( data == null ){
                    return;
                }

                // Each byte is formatted as two uppercase hex digits and a space. For example,
                // bytes B3 01 55 0A give "B3 01 55 0A ".
                StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }

                Log.d(TAG, "SettingActivity > B2 문자열 : "+stringBuilder);

                String dataString = new String(stringBuilder);

                // Splitting on spaces gives one token per byte. The reply must hold at least four
                // bytes for tokens[3] to exist. In the example, tokens[3] is "0A", which parses to
                // 10 and is shown as "(10)".
                final String[] tokens = dataString.split(" ");

                // fourth byte holds the firmware version
                showFirmwareVersion(Integer.parseInt(tokens[3], 16));

                break;

            default:
                break;
        }
    }



    @Override
    protected void onServiceConnected() {

        Log.d(TAG, "SettingActivity onServiceConnected ");

        // Starting the battery check here makes sure mService is set before its connection state
        // is read.
        checkBatteryState();
    }

    @Override
    protected void onServiceDisconnected() {

        Log.d(TAG, "SettingActivity onServiceDisconnected ");
    }

    public void showResetApp(View view) {
        // The OK button calls appReset. The No button passes a null listener, so it only closes
        // the dialog.
        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_APP_RESET_WARNING), this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "재설정하자~!");
                appReset();
            }
        }
        , getString(R.string.kSTRING_ALERT_NO), null);
    }

    private void appReset() {

        // Unlike the Yes path in showResetGuide, this resets only the helper's settings: it
        // neither deletes files nor closes the app.
        GeneralHelper.getInstance(this).resetAppWithoutPincode();
    }

}
