package com.brirafen.itzy.Main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Permission.PermissionGuideActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.Utils;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen that downloads the server settings, compares firmware versions for the connected
 * model, and decides whether stored seat data can be reused or must be downloaded again.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

    Context mContext;
    private boolean fromMenu;
    private boolean isTwoSecond;
    private boolean isDownloadEnd;
    private boolean isDownloadFail;
    private String mFirmwareVersion;
    private String mNewSeatFileVersion;
    Toast mToast;
    private WebView mWebView;

    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;
    private Handler mHandler;
    Runnable mDownloadCheckRunnable;
    Intent intent;

    private UpdateCheckHandler mUpdateHandler;
    private int USE_FIRMWARE_UPDATE = 0;

    boolean isConnected;

    private void setControlDataZeroC9() {
        if (!isConnected) {
            LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
            downloadView.setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView mTextView = (TextView) downloadView.findViewById(R.id.mTextView);
        mTextView.setText(R.string.kSTRING_WAIT_PLEASE);

        // The concert data is read now. It is sent from the delayed runnable 500 ms later.
        final StadiumActivity.ConcertAllData mConcertAllData = GeneralHelper.getInstance(this).getConcertAllData();
        // With no handler nothing is sent, and the wait view stays visible.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC9(mConcertAllData);
                    Logger.d("MainActivity", "data c9 > data send!");
                }
            }, 500);
        }
    }

    public void doPlace() {
        if (!isConnected) {
            // After the user dismisses the alert, the flow continues to the permission check.
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermission();
                }
            });
            return;
        }

        // This is set before either branch, so the activation and seat checks run with fromMenu
        // already true.
        fromMenu = true;
        if (GeneralHelper.getInstance(this).getActivationCheck()) {
            checkActivation();
        } else {
            checkSeatAndControlInfo();
        }
    }

    public void doFirmware(View v) {
        updateFirmware();
    }

    public void checkVersion() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {

                        String version;
                        if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010) {
                            version = GeneralHelper.getInstance(MainActivity.this).getFirmwareV1();
                        } else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020) {
                            version = GeneralHelper.getInstance(MainActivity.this).getFirmwareV2();
                        } else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {
                            version = GeneralHelper.getInstance(MainActivity.this).getFirmwareBandV1();
                        } else {
                            version = "";
                        }

                        // The values are discarded. These calls only require the keys to exist,
                        // and a missing one skips both branches.
                        response.getString("name");
                        response.getString("path");

                        mFirmwareVersion.trim();
                        version.trim();

                        // An unknown model gives "". That differs from any non-empty device
                        // version and so starts an update.
                        if (!version.equals(mFirmwareVersion)) {
                            // This sends a second firmwareVersion request, and that response
                            // supplies the name and path.
                            startFirmwareUpdate();
                        } else {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), MainActivity.this);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);

            }
        });
    }

    public void startFirmwareUpdate() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo info = new FirmwareInfo();
                        info.name = response.getString("name");
                        info.path = response.getString("path");

                        // Message code 2 asks the update handler for a regular firmware update.
                        // message.obj carries the FirmwareInfo.
                        Message message = mUpdateHandler.obtainMessage();
                        message.what = 2;
                        message.obj = info;
                        mUpdateHandler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing is shown and no message is sent.
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {

            }
        });
    }

    public void FirmwareInitializeStart() {
        APIClient.firmwareInitializeVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo info = new FirmwareInfo();
                        info.name = response.getString("name");
                        info.path = response.getString("path");

                        Message message = mUpdateHandler.obtainMessage();
                        // Message code 3 marks an initialize-firmware request, as opposed to code
                        // 2 for a regular update.
                        message.what = 3;
                        message.obj = info;
                        mUpdateHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    public void downloadServerSetting() {
        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);

        // Both flags are cleared before the 2000 ms check is posted, so a result left over from an
        // earlier run cannot count for this one.
        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        // Every field is read before anything is stored. One missing key therefore throws before
        // any setter runs, the previous settings stay in place, isDownloadEnd stays false and no
        // permission step follows.
        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String firmwareVersionV1 = response.getString("firmwareVersionV1");
                    // The results are discarded. These calls only require each version, with its
                    // dots removed, to parse as an int: "1.0.3" becomes 103. A
                    // NumberFormatException is not a JSONException, so it is not caught by the
                    // handler below.
                    Integer.parseInt(firmwareVersionV1.replace(".", ""));
                    String firmwareVersionV2 = response.getString("firmwareVersionV2");
                    Integer.parseInt(firmwareVersionV2.replace(".", ""));
                    Integer.parseInt(mFirmwareVersion.replace(".", ""));

                    mNewSeatFileVersion = response.getString("seatFileVersion");
                    int appUseQRcode = response.getInt("appUseQRcode");
                    int appUseLightControl = response.getInt("appUseLightControl");
                    int appUseFirmwareInit = response.getInt("appUseFirmwareInit");
                    int appUseInAppUpdate = response.getInt("minimumUpdate");
                    int appUsePoster = response.getInt("appUsePoster");
                    response.getInt("seatMethodType");
                    int testAreaNumber = response.getInt("testAreaNumber");

                    int serverActivationCheck = response.getInt("activationCheck");
                    int serverFirmwareCheck = response.getInt("firmwareCheck");
                    String posterVersion = response.getString("posterVersion");
                    String mainSkinVersion = response.getString("mainSkinVersion");
                    String memberSkinVersion = response.getString("memberSkinVersion");
                    String youtubeUrl = response.getString("youtubeUrl");
                    String aosStoreUrl = response.getString("androidAppStoreUrl");
                    String aosPrivacyUrl = response.getString("privacyUrl");
                    String aosPermissionGuideUrl = response.getString("aosPermissionGuideUrl");
                    String aosOpensourceUrl = response.getString("aosOpensourceUrl");
                    String aosPermissionGuideVersion = response.getString("aosPermissionGuideVersion");

                    String jsonData = response.getString("lightStickControlFormat");

                    // Fall back to the bundled setting when the server sends none
                    if (jsonData != null && jsonData != "null" && jsonData.length() > 0) {
                        ServerSettingParser.getInstance().setServerSetting(jsonData);
                    } else {
                        jsonData = Utils.loadSettingFromAsset(mContext);
                        ServerSettingParser.getInstance().setServerSetting(jsonData);
                    }

                    GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(appUseQRcode);
                    GeneralHelper.getInstance(MainActivity.this).setUseLightControl(appUseLightControl);
                    GeneralHelper.getInstance(MainActivity.this).setAppUseFirmwareInit(appUseFirmwareInit);
                    GeneralHelper.getInstance(MainActivity.this).setAppUseInAppUpdate(appUseInAppUpdate);
                    GeneralHelper.getInstance(MainActivity.this).setTestAreaNumber(testAreaNumber);

                    GeneralHelper.getInstance(MainActivity.this).setFirmwareCheck(serverFirmwareCheck);
                    GeneralHelper.getInstance(MainActivity.this).setActivationCheckServerSetting(serverActivationCheck);
                    GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setMemberSkinServerVersion(memberSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                    GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(aosStoreUrl);
                    GeneralHelper.getInstance(MainActivity.this).setPrivacyUrl(aosPrivacyUrl);
                    GeneralHelper.getInstance(MainActivity.this).setAppUsePoster(appUsePoster);
                    GeneralHelper.getInstance(MainActivity.this).setPosterServerVersion(posterVersion);

                    GeneralHelper.getInstance(MainActivity.this).setPermissionGuideUrl(aosPermissionGuideUrl);
                    GeneralHelper.getInstance(MainActivity.this).setOpenSourceListUrl(aosOpensourceUrl);
                    GeneralHelper.getInstance(MainActivity.this).setServerPermissionGuideVersion(aosPermissionGuideVersion);

                    String firmwareV1 = response.getString("firmwareVersionV1");
                    firmwareV1.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareV1(firmwareV1);

                    String firmwareV2 = response.getString("firmwareVersionV2");
                    firmwareV2.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareV2(firmwareV2);

                    String firmwareBandV1 = response.getString("firmwareBandVersionV1");
                    firmwareBandV1.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareBandV1(firmwareBandV1);

                    // poster 실행
                    if (GeneralHelper.getInstance(MainActivity.this).getAppUsePoster() == 1) {
                        RelativeLayout posterLayout = (RelativeLayout) findViewById(R.id.poster_layout);
                        posterLayout.setVisibility(View.VISIBLE);

                        String lang = GeneralHelper.getInstance(mContext).getLanguage();
                        mWebView.loadUrl(APIClient.getPosterUrl() + "?lang=" + lang);
                        Logger.d("MainActivity", "url : " + APIClient.getPosterUrl() + "?lang=" + lang);

                        // The poster content is fetched again only when the server poster version
                        // differs from the stored local one, compared ignoring case.
                        if (!GeneralHelper.getInstance(MainActivity.this).getPosterServerVersion().equalsIgnoreCase(GeneralHelper.getInstance(MainActivity.this).getPosterLocalVersion())) {
                            APIClient.posterVersion(new JsonHttpResponseHandler() {
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        response.getString("updated");
                                        response.getString("imagePath");
                                        response.getString("name");
                                        String videoSource = response.getString("html");// 포스터 HTML Source
                                        response.getString("url");
                                        response.getBoolean("showType");
                                        response.getString("version");
                                        response.getString("title");
                                        response.getString("subtitle");
                                        response.getString("startdate");
                                        response.getString("enddate");
                                        response.getBoolean("testMode");
                                        response.getString("testStartDate");
                                        response.getString("testEndDate");

                                        try {
                                            String filePath = "file://" + mContext.getFilesDir().getPath();
                                            File file = new File(filePath, "playing.html");
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            // The old playing.html has already been deleted, so an
                                            // empty html field leaves no poster file at all.
                                            if (videoSource.length() > 0) {
                                                byte[] video = videoSource.getBytes();
                                                DownloadHelper.getInstance(MainActivity.this).writeFile(video, "playing.html");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The local version is stored even if writing the file
                                        // failed inside the inner try. The same server version is
                                        // not fetched again.
                                        String v = GeneralHelper.getInstance(MainActivity.this).getPosterServerVersion();
                                        GeneralHelper.getInstance(MainActivity.this).setPosterLocalVersion(v);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {
                                    if (mToast != null) {
                                        mToast.cancel();
                                    }
                                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } else {
                        // Without the poster, its views are removed as well as hidden.
                        RelativeLayout posterLayout = (RelativeLayout) findViewById(R.id.poster_layout);

                        posterLayout.setVisibility(View.GONE);
                        posterLayout.removeAllViews();
                    }

                    mFirmwareVersion.trim();
                    checkHomeLightModeUI();

                    // The progress view is hidden here only if isTwoSecond is already set.
                    // Otherwise it stays visible after the response has arrived.
                    isDownloadEnd = true;
                    if (isTwoSecond) {
                        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                        downloadView.setVisibility(View.GONE);
                    }

                    // When in-app update is on, the permission guide and permission checks below
                    // are not started from here.
                    if (appUseInAppUpdate == 1) {
                        checkInAppUpdate();
                    } else {
                        int agree = GeneralHelper.getInstance(MainActivity.this).getAgreeLocalPermissionGuide();
                        String serverVersion = GeneralHelper.getInstance(MainActivity.this).getServerPermissionGuideVersion();
                        String localVersion = GeneralHelper.getInstance(MainActivity.this).getLocalPermissionGuideVersion();

                        // The guide is shown when the user never agreed or when the server guide
                        // version differs from the one agreed to, compared ignoring case. Request
                        // code 112 identifies the result.
                        if (agree == 0 || !serverVersion.equalsIgnoreCase(localVersion)) {
                            Intent intent = new Intent(MainActivity.this, PermissionGuideActivity.class);
                            startActivityForResult(intent, 112);
                        } else {
                            checkAppPermissions();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the app carries on with getControlData and whatever settings are already
            // stored. If the two-second mark has not passed yet, isDownloadFail records the
            // failure instead of hiding the view.
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {
                isDownloadEnd = true;

                Logger.d("MainActivity", "getControlData 33 ");
                getControlData();

                if (isTwoSecond) {
                    LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                    downloadView.setVisibility(View.GONE);

                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                } else {
                    isDownloadFail = true;
                }
            }
        });
    }

    public void doBackgroundVersionCheck() {
        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);

        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        // This is the firmware version stored from the server settings for the connected model. An
        // unknown model gives "".
        String version;
        if (GeneralHelper.getInstance(this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010) {
            version = GeneralHelper.getInstance(this).getFirmwareV1();
        } else if (GeneralHelper.getInstance(this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020) {
            version = GeneralHelper.getInstance(this).getFirmwareV2();
        } else if (GeneralHelper.getInstance(this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {
            version = GeneralHelper.getInstance(this).getFirmwareBandV1();
        } else {
            version = "";
        }

        // An empty version or "0.0" means no known version, so the firmware comparison is skipped
        // and control data is loaded directly.
        if (version.equalsIgnoreCase("") || version.equalsIgnoreCase("0.0")) {
            getControlData();
        } else {
            // The match is exact and case-sensitive against the version reported for the device.
            if (!version.equals(mFirmwareVersion)) {

                // A firmware check value of 0 turns off the update even when the versions differ.
                USE_FIRMWARE_UPDATE = GeneralHelper.getInstance(this).getFirmwareCheck();

                if (USE_FIRMWARE_UPDATE != 0) {

                    Log.e("MainActivity", "\ud38c\uc6e8\uc5b4\ubc84\uc804 \ube44\uad50 >> \uc11c\ubc84 :" + version + " , \uc751\uc6d0\ubd09 : " + mFirmwareVersion);

                    // Loading counts as finished before the update starts, so the progress view
                    // can close at the two-second mark.
                    isDownloadEnd = true;
                    if (isTwoSecond) {
                        downloadView.setVisibility(View.GONE);
                    }
                    startFirmwareUpdate();
                } else {
                    normalStart(downloadView);
                }
            } else {
                Log.e("MainActivity", "\ud38c\uc6e8\uc5b4\ubc84\uc804 \ube44\uad50 >> \uc11c\ubc84 :" + version + " , \uc751\uc6d0\ubd09 : " + mFirmwareVersion);
                normalStart(downloadView);
            }
        }
    }

    private void normalStart(LinearLayout downloadView) {
        Logger.d("MainActivity", "old json ver = " + GeneralHelper.getInstance(this).getSeatFileVersion());
        Logger.d("MainActivity", "new json ver = " + mNewSeatFileVersion);
        JSONObject seatData = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");
        String oldSeatFileVersion = "0";
        if (seatData != null) {
            try {
                oldSeatFileVersion = seatData.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reuse the stored seat file only when both the file and the saved version match the server
        if (seatData != null && TextUtils.equals(oldSeatFileVersion, mNewSeatFileVersion) && TextUtils.equals(GeneralHelper.getInstance(this).getSeatFileVersion(), mNewSeatFileVersion)) {
            isDownloadEnd = true;

            Logger.d("MainActivity", "getControlData 22 ");
            getControlData();

            if (isTwoSecond) {
                downloadView.setVisibility(View.GONE);
            }
        } else {
            Logger.d("MainActivity", "mDownloadConcertSeatsTask.execute(); 1");
            // A running download is cancelled before a new one starts, so at most one seat task is
            // active.
            if (mDownloadConcertSeatsTask != null && mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING) {
                mDownloadConcertSeatsTask.cancel(true);
            }
            mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
            mDownloadConcertSeatsTask.execute();
            Logger.d("MainActivity", "mDownloadConcertSeatsTask.execute(); 2");
        }
    }

    public void updateFirmware() {
        // The guards run in this order: device connection, then network, then test area number,
        // then the server firmware check flag.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        if (!GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }

        // A test area number of 0 blocks the update and shows the concert info error with the
        // "(5)" suffix.
        if (GeneralHelper.getInstance(this).getTestAreaNumber() == 0) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(5)", this);
            return;
        }

        USE_FIRMWARE_UPDATE = GeneralHelper.getInstance(this).getFirmwareCheck();


		if(USE_FIRMWARE_UPDATE != 0){
			checkVersion();
		}
		else {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), this);
		}
    }

    public void doPushToothBrush1(View v) {
        // Ignored silently when no device is connected.
        if (!isConnected) {
            return;
        }
        mService.requestToothBrush1();
    }

    /**
     * Name and path of a firmware file, passed to the update handler as message.obj.
     */
    private class FirmwareInfo {
        private String name;
        private String path;
    }
}
