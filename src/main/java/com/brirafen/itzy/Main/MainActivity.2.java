package com.brirafen.itzy.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

    private RelativeLayout controlView;
    boolean isConnected = false;
    Toast mToast;
    Context mContext;
    private boolean isStartUpServer;
    private String mConcertStadiumName;
    private String mConcertStadiumServerAddr;
    private BluetoothAdapter mBtAdapter;
    byte[] value;

    /**
     * On success, the group name and front server come from the response, then the main server
     * choice and the reconnect prompt follow, so both dialogs can appear together. A response
     * missing any of the three keys throws and is caught, and then neither step runs.
     */
    public void StartUpServer() {
        isStartUpServer = true;

        APIClient.frontServerUrl(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {

                try {
                    String groupIdx = object.getString("index");
                    String groupName = object.getString("name");
                    String groupServer = object.getString("frontServerUrl");
                    SetKPOPGroupName(groupName);
                    SetFrontServerUrl(groupServer);

                    getMainServerUrl();
                    connectLastDevice();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Offline fallback: the stored front and main URLs are used when non-empty,
                // otherwise ROOT_SERVER. No stadium selection is offered on this path.
                SetKPOPGroupName(Constants.KPOP_GROUP_NAME);

                String frontserverUrl = GeneralHelper.getInstance(MainActivity.this).getFrontServerUrl();
                if (frontserverUrl != null && frontserverUrl.length() > 0) {
                    SetFrontServerUrl(frontserverUrl);
                } else {
                    SetFrontServerUrl(Constants.ROOT_SERVER);
                }

                String mainServerUrl = GeneralHelper.getInstance(MainActivity.this).getMainServerUrl();
                if (mainServerUrl != null && mainServerUrl.length() > 0) {
                    SetMainServerUrl(mainServerUrl);
                } else {
                    SetMainServerUrl(Constants.ROOT_SERVER);
                }

                connectLastDevice();
            }
        }, Constants.PRODUCT_INDEX);
    }

    /**
     * If a stadium was chosen before, the user confirms reusing its stored server address.
     * Declining, or having no stored name, fetches the schedule list instead.
     */
    public void getMainServerUrl() {
        String mainServerUrl = GeneralHelper.getInstance(MainActivity.this).getConcertConcertStadiumServerAddr();
        String mainServerName = GeneralHelper.getInstance(MainActivity.this).getSelectConcertStadiumName();

        if(mainServerName != null && mainServerName.length() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), (dialog, which) -> {
                        dialog.dismiss();

                        SetMainServerUrl(mainServerUrl);
                        downloadServerSetting();
                        prcessRegistBLEandRefreshUI();
                    })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), (dialog, which) -> {
                        dialog.dismiss();

                        showConcertScheduleList();
                    });

            AlertDialog alert = builder.create();
            alert.setTitle(mainServerName);
            alert.show();
        }else{
            showConcertScheduleList();
        }
    }

    /**
     * Prompts only when not connected and an address was saved. Answering No clears the saved
     * address, so the prompt does not return until another device is stored.
     */
    public void connectLastDevice() {

        if (!isConnected) {
            String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();
            Logger.d("lastDeviceAddress",""+lastDeviceAddress);
            if (lastDeviceAddress != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        })
                        .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GeneralHelper.from(MainActivity.this).setLastDevice(null);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    public void connectLastDeviceNoAlert() {

        Handler handler = new Handler();
        // mService and the address are read when the 500 ms delay expires, not when posted. A
        // service still null at that moment means no connection attempt is made.
        handler.postDelayed(() -> {
            String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();

            if (mService != null && lastDeviceAddress != null) {
                mService.connectWithAddress(lastDeviceAddress);
            }
        }, 500);

    }

    public void showConcertScheduleList() {
        APIClient.concertSchedules(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {

                try {
                    Logger.d("test","ConcertSchedules: " + object.getString("schedules"));

                    final AlertDialog.Builder schedulebuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    JSONArray schedules = object.getJSONArray("schedules");

                    // With no schedules, the front server becomes the main server. The stored
                    // stadium name is cleared, so getMainServerUrl will not offer a reuse prompt
                    // next time.
                    if(schedules.length() == 0){
                        String mainServerUrl = GeneralHelper.getInstance(MainActivity.this).getFrontServerUrl();
                        SetMainServerUrl(mainServerUrl);
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName("");
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(mainServerUrl);

                        downloadServerSetting();
                        prcessRegistBLEandRefreshUI();
                        return;
                    }

                    final ArrayList<String> schedulelist = new ArrayList<>();
                    for(int i = 0; i < schedules.length(); i++) {
                        schedulelist.add(schedules.getJSONObject(i).getString("name"));
                    }

                    schedulebuilder.setTitle(getString(R.string.kSTRING_STADIUM_SELECT));
                    schedulebuilder.setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), (dialog, which) -> {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                                builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false)
                                        .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), (dialog1, which1) -> {
                                            SetMainServerUrl(mConcertStadiumServerAddr);
                                            GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName(mConcertStadiumName);
                                            GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(mConcertStadiumServerAddr);

                                            downloadServerSetting();
                                            prcessRegistBLEandRefreshUI();
                                        })
                                        .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), (dialog1, which1) -> {
                                            // Declining the confirmation fetches the schedule list
                                            // from the server again rather than reopening the
                                            // previous dialog.
                                            showConcertScheduleList();
                                        });

                                AlertDialog alert = builder.create();
                                alert.setTitle(mConcertStadiumName);
                                alert.show();
                            });

                    // -1 starts with no item selected. Each tap stores that item's name and url,
                    // and the OK confirmation uses whatever the last tap stored.
                    schedulebuilder.setSingleChoiceItems(schedulelist.toArray(new String[schedulelist.size()]), -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject infoObj = null;
                            try {
                                infoObj = schedules.getJSONObject(which);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                // The finally blocks assign the fields even when a lookup fails,
                                // so a missing "name" or "url" leaves the field null.
                                String name = null;
                                try {
                                    name = infoObj.getString("name");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String url = null;
                                try {
                                    url = infoObj.getString("url");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }finally {
                                    mConcertStadiumName = name;
                                    mConcertStadiumServerAddr = url;
                                }
                            }
                        }
                    });

                    schedulebuilder.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The previous toast is cancelled so that repeated failures replace the message
                // instead of queueing several toasts.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * False when the device has no adapter or Bluetooth is switched off. The adapter is kept in
     * mBtAdapter for later use.
     */
    public boolean canUseBluetooth() {
        boolean canUseBT = true;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) { // no Bluetooth adapter
            canUseBT = false;
        } else {
            if (mBtAdapter.isEnabled()) {
                return true;
            } else {
                return false;
            }
        }
        return canUseBT;
    }

    /**
     * Returns true only when fine location is granted and the network location provider is
     * enabled. A device with only GPS enabled returns false.
     */
    public boolean canUseLocation() {
        LocationManager lm = (LocationManager) MainActivity.this.getSystemService(LOCATION_SERVICE);
        boolean is_denied_perm;

        // 위치 권한 검사
        is_denied_perm = MainActivity.this.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (is_denied_perm) {
            return false;
        }

        // 위치서비스 활성 체크
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (network_enabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bluetooth is checked first. If it is off or absent, a dialog offers the system enable screen
     * (request code 1) and the method returns without checking location.
     */
    private void checkSystemPermissions() {
        if (!canUseBluetooth()) {
            String title = getString(R.string.kSTRING_ALERT_TITLE);
            String message = getString(R.string.kSTRING_SETTING_PERMISSION_BLUETOOTH);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 1);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(title);
            alert.show();
            return;
        }

        canUseLocation();
    }

    private void checkAppPermissions() {

        if(GeneralHelper.getInstance(MainActivity.this).hasAppPermissions(MainActivity.this) == PackageManager.PERMISSION_DENIED){

            // From Android 12 (S), Bluetooth access needs the runtime permissions BLUETOOTH_SCAN,
            // BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT. Below S, the legacy BLUETOOTH and
            // BLUETOOTH_ADMIN permissions are requested. Both branches ask for the same network
            // and location permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<String> permissions = new ArrayList<>();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }else{
                    permissions.add(Manifest.permission.BLUETOOTH);
                    permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                }
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 3);
            }else{
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.BLUETOOTH);
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);

                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 3);
            }

        }else{
            checkSystemPermissions();
        }
    }

    /**
     * Request code 3 matches the requests made in checkAppPermissions. An empty result array means
     * the request was interrupted, and nothing happens. Only when every requested permission is
     * granted does the flow continue to the system checks. A denial is only logged and is not
     * asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                for (String string : permissions) {
                    perms.put(string, 0);
                }
                if (grantResults.length > 0) {
                    // Fill the map with the actual results
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check that every requested permission was granted
                    boolean perms_grant = true;
                    for (String string : permissions) {
                        perms_grant = perms_grant && perms.get(string) == PackageManager.PERMISSION_GRANTED;
                    }

                    if (perms_grant) {
                        // All Permissions Granted
                        Logger.d("퍼미션","onRequestPermissionsResult: all permissions granted");
                        checkSystemPermissions();
                    } else {
                        // denied
                        for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                            String key = entry.getKey();
                            Integer value = entry.getValue();
                            System.out.println("[key]:" + key + ", [value]:" + value);
                        }
                    }
                }
                break;
        }
    }

    private void lastAppVersionCheck() {
        GeneralHelper prefs = GeneralHelper.from(MainActivity.this);
        String appVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On a change of app version, the cached metadata files are removed. The next skin checks
        // then find no local copy and fetch everything again. If the package lookup fails, the
        // fallback value is stored and compared the same way.
        if (!TextUtils.equals(prefs.getLastAppVersionCheck(), appVersion)) {
            DownloadHelper.getInstance(mContext).removeLocalVersion("main_skin_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("members_skin_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("seat.json");
            prefs.setLastAppVersionCheck(appVersion);
        }
    }

    private void checkHomeLightModeUI() {
        closeControlView(false);
        RelativeLayout topLayout = findViewById(R.id.control_top_layout);
        controlView = findViewById(R.id.control_layout);
        // Only the values 1 and 0 change visibility. Any other value leaves both layouts as they
        // were.
        if(GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 1){
            controlView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        }else if(GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 0){
            controlView.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void downloadMemberSkinMetaData() {
        Logger.d("test", "응응 downloadMemberSkinMetaData");

        APIClient.skinVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                // The comparison and file write run off the UI thread. Only the metadata file is
                // written here; no images are fetched.
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        try {
                            JSONObject skinData = DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("members_skin_version.json");
                            String serverVersion = object.getString("version");
                            long updated = object.getLong("updated");

                            // Writes when there is no local copy or the version string differs. An
                            // equal version leaves the existing file untouched.
                            if (skinData == null || !TextUtils.equals(serverVersion, skinData.getString("version"))) {
                                DownloadHelper.getInstance(MainActivity.this).writeFile((object.toString()).getBytes(), "members_skin_version.json");
                                Logger.d("test", "downloadMemberSkinMetaData setMemberSkinDownload(true);");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.d("test", "downloadMemberSkinMetaData setMemberSkinDownload(false);");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private void downloadMainImage() {
        Log.e("test", "downloadMainImage");

        APIClient.mainImageVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("main_skin_version.json");
                    String serverVersion = object.getString("version");
                    long updated = object.getLong("updated");
                    String profilePath = object.getString("profilePath");
                    String profileName = object.getString("profileName");
                    String backgroundPath = object.getString("backgroundPath");
                    String backgroundName = object.getString("backgroundName");

                    File filesDir = MainActivity.this.getFilesDir();
                    // Both names are checked before any file is written. A rejected response
                    // stores nothing, so the next call repeats the whole check.
                    if (!isInsideDir(filesDir, profileName) || !isInsideDir(filesDir, backgroundName)) {
                        Log.e("test", "downloadMainImage: invalid file name");
                        return;
                    }

                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            try {
                                JSONObject skinData = localObj;
                                // With no local metadata, the version is taken as "1.0". If the
                                // server also reports "1.0", nothing is downloaded and no metadata
                                // is written.
                                if (skinData == null) {
                                    skinData = new JSONObject();
                                    skinData.put("version", "1.0");
                                }

                                if (!TextUtils.equals(serverVersion, skinData.getString("version"))) {
                                    // The metadata is written before the two downloads. If
                                    // anything in this block throws, the catch below deletes it
                                    // again, so the next run sees a version mismatch and retries.
                                    DownloadHelper.getInstance(MainActivity.this).writeFile((object.toString()).getBytes(), "main_skin_version.json");
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(APIClient.getMainSideImageUrl() + profilePath, profileName);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(APIClient.getMainBackgroundImageUrl() + backgroundPath, backgroundName);
                                }

                                // The stored skin paths are updated on the UI thread, and only for
                                // files that exist on disk. A failed download leaves the previous
                                // preference value in place.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isVideoTypeSkinDownloaded = isFileDownloaded(mContext.getFilesDir().getPath() + "/" + profileName);
                                        boolean isImageTypeSkinDownloaded = isFileDownloaded(mContext.getFilesDir().getPath() + "/" + backgroundName);
                                        if (isVideoTypeSkinDownloaded) {
                                            GeneralHelper.getInstance(MainActivity.this).setVideoSkinDownload(mContext.getFilesDir().getPath() + "/" + profileName);
                                        }

                                        if (isImageTypeSkinDownloaded) {
                                            GeneralHelper.getInstance(MainActivity.this).setMainSkinDownload(mContext.getFilesDir().getPath() + "/" + backgroundName);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Removing the local metadata forces a re-download on the next
                                // version check.
                                File pre_file = new File(mContext.getFilesDir(), "main_skin_version.json");
                                pre_file.delete();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Resolves both paths canonically, so a name such as "../x" or a symlink escaping filesDir is
     * rejected. The separator is appended so that a sibling such as "files2" does not pass as
     * inside "files". A name that resolves to the base itself, such as ".", also fails. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A directory at the path counts as not downloaded; only a regular file passes.
     */
    public static boolean isFileDownloaded(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    public void refreshUI() {
        Typeface ttf_light = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface ttf_regular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface ttf_bold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        TextView titleView = findViewById(R.id.main_controltitleview);
        TextView modeView = findViewById(R.id.main_control_modetitleview);
        TextView colorView = findViewById(R.id.main_control_colortitleview);
        TextView brightnessView = findViewById(R.id.main_control_brightnesstitleview);
        LinearLayout downloadView = findViewById(R.id.downloadView);

        titleView.setTypeface(ttf_regular);
        modeView.setTypeface(ttf_regular);
        colorView.setTypeface(ttf_regular);
        brightnessView.setTypeface(ttf_regular);

        // Returning true consumes every touch, so views underneath downloadView receive none while
        // it is shown.
        downloadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

}
