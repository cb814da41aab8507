/*
 * Runs the light stick app's main screen and drives two long chains of work. At start, onCreate
 * asks the group server for the front server, a concert choice leads to downloadServerSetting, and
 * the stored settings then lead to the in-app update check, the permission guide or the runtime
 * permissions, and finally to ConnectActivity. When ConnectActivity returns RESULT_OK, the replies
 * that handleMessageFromService receives pass control along: battery level, firmware version,
 * doBackgroundVersionCheck, an optional seat file download, then the C6, C8 and CA reads that fill
 * mInteractiveData before device authentication or the seat check. State shared across these steps
 * sits in fields such as isConnected, isConnectedFully, fromMenu and mC5state, in the trio
 * isTwoSecond, isDownloadEnd and isDownloadFail, and in the GeneralHelper singleton. Web page
 * commands and remote IoT messages enter through onCallFromJavaScript and startAwsIot and end in
 * the same light stick requests.
 */
package com.brirafen.itzy.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.brirafen.itzy.AWS.AWSIOTEventCallback;
import com.brirafen.itzy.AWS.AWSIOTHandler;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.Animation.ControlView_Animation;
import com.brirafen.itzy.Common.Animation.LeftView_Animation;
import com.brirafen.itzy.Common.CustomViews.Left_ListView_Adapter;
import com.brirafen.itzy.Common.CustomViews.MyAlertDialog;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Service.BLEService;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Connect.ConnectActivity;
import com.brirafen.itzy.Connect.ConnectionManager;
import com.brirafen.itzy.DFU.DfuActivity;
import com.brirafen.itzy.FAQ.FAQActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV1UpdateActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV2UpdateActivity;
import com.brirafen.itzy.Helper.APICallTester;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.AlertDialogHelper;
import com.brirafen.itzy.Helper.AndroidBridge;
import com.brirafen.itzy.Helper.AnimationHelper;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Helper.WebViewClientImpl;
import com.brirafen.itzy.Image.PacketTestActivity;
import com.brirafen.itzy.Permission.PermissionCameraActivity;
import com.brirafen.itzy.Permission.PermissionGuideActivity;
import com.brirafen.itzy.Permission.PermissionLocationActivity;
import com.brirafen.itzy.Place.ConcertJsonParser;
import com.brirafen.itzy.Place.PlaceActivity;
import com.brirafen.itzy.Place.PlaceResultActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Settings.SettingsActivity;
import com.brirafen.itzy.Skin.SkinActivity;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.Splash.SplashActivity;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.Utils;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.Support;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;
import cz.msebera.android.httpclient.Header;
import io.feeeei.circleseekbar.CircleSeekBar;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It holds the sliding left menu, the draggable bottom control panel, the web view
 * and the RGB/speed sliders, opens the other screens, and receives JavaScript and text-entry
 * callbacks. It downloads the server settings, compares firmware versions for the connected
 * model, and decides whether stored seat data can be reused or must be downloaded again.
 *
 * Requests go to the light stick through mService. Most view callbacks map one button to one
 * request and return early while isConnected is false. Replies from the BLE service arrive as
 * byte arrays, are hex-dumped, then parsed field by field, and some replies trigger the next
 * request in a chain.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

    // 앱/펌웨어 버전 체크 결과 처리
    public class UpdateCheckHandler extends Handler {
        /**
         * Runs on the thread that built the handler, the main thread here because onCreate creates
         * it, so every case may touch views directly. The two firmware cases cast msg.obj to
         * FirmwareInfo, as sent by startFirmwareUpdate and FirmwareInitializeStart; a what value
         * outside these four cases is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_DO_NOT_NEED_APP_UPDATE: // 앱 업데이트 필요 없음
                    prcessRegistBLEandRefreshUI();
                    break;
                case RESULT_NEED_APP_UPDATE: // 앱 업데이트 필요 (app update needed)
                    // The check flag is cleared before the dialog appears, so declining the
                    // dialog, which calls prcessRegistBLEandRefreshUI, finds it already cleared.
                    mIsDoingAppVersionCheck = false;
                    showAppUpdateDialog();
                    break;
                case RESULT_NEED_FIRMWARE_UPDATE: // 펌웨어 업데이트 필요 (firmware update needed)
                    Logger.d(TAG, "11111RESULT_NEED_FIRMWARE_UPDATE1111");
                    showFirmwareUpdateDialog(msg.obj);
                    break;
                case Constants.RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE: // 공장 펌웨어 업데이트 필요 (factory firmware update needed)
                    Logger.d(TAG, "11111RESULT_NEED_FACTORY_FIRMWARE_UPDATE1111");
                    showFirmwareInitializeUpdateDialog(msg.obj);
                    break;
            }
        }
    }

    private static final String TAG = "MainActivity";
    /**
     * Each control data, seat reset and firmware version request is posted this many milliseconds
     * after the call that schedules it, so consecutive requests in a reply chain are at least 500
     * ms apart.
     */
    private static final long WAIT_PERIOD = 500;
    /**
     * Delay used only by addGetBatteryInfo before it asks for the battery level with the protocol
     * check type.
     */
    private static final long WAIT_PERIOD_BATTERY = 1000;
    Context mContext;
    private int useFirmwareUpdate = 0;

    byte[] value;
    private WebView mWebView;

    //FIRMWARE 관련 변수
    final int RESULT_DO_NOT_NEED_APP_UPDATE = 0;
    /**
     * what codes handled by UpdateCheckHandler; the factory firmware code comes from Constants
     * instead of this class.
     */
    final int RESULT_NEED_APP_UPDATE = 1;
    final int RESULT_NEED_FIRMWARE_UPDATE = 2;

    final int REQUEST_SMS_CALL_STATE = 11;
    /**
     * Values for mC5state. Only C5_STATE_DATE_CHECK and C5_STATE_NEW_JSON_SEAT let the C5 and C7
     * replies continue to the next write; C5_STATE_NONE stops the chain after C5, and the C9 reply
     * always sets the state back to NONE.
     */
    final int C5_STATE_NONE = 0;
    final int C5_STATE_DATE_CHECK = 1;
    final int C5_STATE_NEW_JSON_SEAT = 2;
    /**
     * Longest gap in milliseconds between two taps that onProgram still counts as part of one run.
     */
    private static final long TIME_INTERVAL = 300;
    /**
     * Last values sent by the colour and brightness sliders; a progress event equal to the stored
     * value sends nothing, so the first event at 0 is dropped.
     */
    int colorValue = 0;
    boolean isOpenLeftView = false;
    /**
     * Panel flags. isOpenLeftView stops the control panel from being dragged while the menu is
     * open, and each open or close method sets its flag before its animation starts, so the end
     * listener sees the new state.
     */
    boolean isOpenControlView = false;
    /**
     * isConnected follows the Bluetooth link: set on STATE_CONNECTED, cleared on disconnect and
     * re-read from the service in onResume, and checked by nearly every request. isConnectedFully
     * is set only by the firmware version reply, and remote IoT commands are turned away until
     * then.
     */
    boolean isConnected = false;
    boolean isConnectedFully = false;
    /**
     * Guards the one-time measurement done in onWindowFocusChanged.
     */
    boolean isFirstLaunched = false;
    boolean isPush = false;
    /**
     * Set when a factory firmware reset is chosen in the FAQ screen while no device is connected;
     * openConnectActivity passes it to ConnectActivity and clears it after the launch.
     */
    boolean mIsFactoryFirmwareInitializing = false;

    int brightnessValue;
    /**
     * True while an action started from a menu or button is running. The seat checks then open the
     * place screen or show their alerts at once instead of asking first or staying silent, and the
     * Bluetooth enable callback opens ConnectActivity without an address. Only that callback sets
     * it back to false.
     */
    private boolean fromMenu;
    private AWSIOTHandler iot_handler;
    private BLEService leService;
    float leftViewWidth;
    private BluetoothAdapter mBtAdapter;
    Toast mToast;
    private UpdateCheckHandler mUpdateHandler;
    /**
     * Finger offset inside the touched view, taken on ACTION_DOWN and subtracted from the raw
     * coordinate on each move, so the view does not jump to the finger.
     */
    float oldXvalue;
    float oldYvalue;

    private ListView leftListView;
    private Left_ListView_Adapter leftListAdapter;
    private RelativeLayout leftView;
    private RelativeLayout baseView;
    private RelativeLayout controlView;
    private ImageView iconBooth;

    private String mConcertStadiumName;
    private String mConcertStadiumServerAddr;
    /**
     * Control data read back from the device as comma-separated decimal bytes. A C5 or C6 reply
     * replaces it and each C7, C8, C9 or CA reply appends to it, so a chain must begin with C5 or
     * C6 for the string to hold only one read.
     */
    private String mInteractiveData = "";
    /**
     * Device firmware as "major.minor", written by the firmware version reply and stored in
     * GeneralHelper there; the initial value stays only until that reply arrives.
     */
    private String mFirmwareVersion = "1.0.0";
    /**
     * Version of the firmware file last fetched from the server, handed to the update screens as
     * FIRMWARE_NEW_VER.
     */
    private String mServerVersion = "1.0.0";
    private boolean mIsResume = false;

    private Handler mHandler;
    /**
     * Name and path of the firmware file last offered by one of the firmware dialogs.
     */
    private String mFirmwareFileName = "";        //파일명
    private String mFirmwareFilePath = "";        //파일 path
    /**
     * Kept so normalStart can cancel a seat download that is still running before it starts
     * another one.
     */
    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;

    private boolean mIsDoingAppVersionCheck = false;
    /**
     * Which seat reset flow is running; see the C5_STATE constants above.
     */
    private int mC5state = 0;
    /**
     * isTwoSecond turns true 2 s after a download starts and isDownloadEnd when the download
     * finishes. Whichever of the two happens last hides the download overlay, so it stays up at
     * least 2 s; isDownloadFail decides whether that moment also shows the failure alert.
     */
    private boolean isTwoSecond = false;
    private boolean isDownloadEnd = false;
    private boolean isDownloadFail = false;
    private boolean isStartUpServer = false;
    private boolean isStartedBleService = false;

    /**
     * Time of the previous tap on the program button, read and replaced by onProgram; 0 makes the
     * first tap always start a new run.
     */
    private long lastClickTime = 0;
    /**
     * Seat file version from the server settings; normalStart compares the stored copies with it,
     * and the seat download saves it as the stored version only on success.
     */
    private String mNewSeatFileVersion = "";
    /**
     * Slider values sent by the RGB buttons. mSpeed starts at 15, and the mode buttons keep using
     * 15 until the speed slider is moved, since onCreate sets no starting value on that slider.
     */
    private int mRed = 0;
    private int mBlue = 0;
    private int mGreen = 0;
    private int mSpeed = 15;
    private int mMode = 0;
    private CircleSeekBar mProgressRed;
    private CircleSeekBar mProgressGreen;
    private CircleSeekBar mProgressBlue;
    private CircleSeekBar mProgressSpeed;
    private CircleSeekBar mProgressMode;
    /**
     * Created by checkInAppUpdate and null before then, which makes checkInAppUpdateOnResume do
     * nothing.
     */
    private AppUpdateManager appUpdateManager;

    private TextView mTextViewRed;
    private TextView mTextViewGreen;
    private TextView mTextViewBlue;
    private TextView mTextViewSpeed;
    private TextView mTextViewMode;

    /**
     * Registered only for a flexible update; removed once the download finishes, when the flexible
     * flow fails to start, or in onDestroy.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Sequences passed unchanged to each of the E7 to EE requests by the matching doPushMusic
     * method.
     */
    private String music1 = "19,4,17,3,18,3,19,4,17,3,18,3,19,3,12,3,13,3,14,3,15,3,16,3,17,3,18,3,17,4,15,3,16,3,17,4,10,3,11,3,12,3,13,3,12,3,11,3,12,3,15,3,14,3,15,3,13,4,15,3,14,3,13,4,12,3,11,3,12,3,11,3,10,3,11,3,12,3,13,3,14,3,15,3,13,4,15,3,14,3,15,4,14,3,15,3,16,3,15,3";
    private String music2 = "15,4,12,3,17,3,15,3,14,3,16,3,15,4,12,3,17,3,15,3,14,3,16,3,15,3,12,3,13,3,14,3,15,3,16,3,17,3,15,3,20,3,19,3,18,3,19,3,18,3,17,3,16,3,15,3,18,4,18,4,12,3,14,3,16,3,18,3,17,4,17,4,12,3,15,3,17,3,15,4,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0";
    private String music3 = "12,3,12,3,13,3,13,3,12,3,12,3,10,4,12,3,12,3,10,3,10,3,9,5,12,3,12,3,13,3,13,3,12,3,12,3,10,4,12,3,10,3,9,3,10,3,8,2,15,4,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0";

    /**
     * Taps counted so far in the current run; see onProgram.
     */
    private int clickCount = 0;
    /**
     * Skin index applied by the last reload, and how many reloads refreshSkin has done; both only
     * matter inside refreshSkin.
     */
    int skinIdx = 0;
    int skinLoadCount = 0;

    // 하단 컨트롤 뷰를 위아래로 드래그
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        // Returning false while the menu is open or no device is connected leaves the touch
        // unhandled, so the panel cannot be dragged in those states.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isOpenLeftView)
                return false;
            if (!isConnected)
                return false;
            RelativeLayout topLayout = findViewById(R.id.control_top_layout);
            // The status bar height is looked up on every event and subtracted below because raw
            // coordinates are measured from the top of the screen while the panel's y is measured
            // inside its parent.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            float statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldYvalue = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Example with baseView 2000 px, controlView 1200 px and a top bar 150 px high:
                // the panel's y is clamped between 800, fully open, and 1850, where only the top
                // bar shows.
                float y = event.getRawY() - oldYvalue - statusBarHeight;
                if (y <= baseView.getHeight() - controlView.getHeight()) {
                    v.setY(baseView.getHeight() - controlView.getHeight());
                } else if (y > baseView.getHeight() - topLayout.getHeight()) {
                    v.setY(baseView.getHeight() - topLayout.getHeight());
                } else {
                    v.setY(y);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Released while open: the panel stays open only when it was pulled down by less
                // than one top bar height from fully open, y at most 950 in the example, and
                // re-opens without the end listener because the open visuals already show.
                // Otherwise it closes with the listener, which swaps the arrow, title and dim.
                if (isOpenControlView) {
                    if (v.getY() <= baseView.getHeight() - controlView.getHeight() + topLayout.getHeight())
                        openControlView(false);
                    else
                        closeControlView(true);
                } else {
                    // Released while closed: it opens with the listener once lifted more than one
                    // top bar height above its closed spot, y at most 1700 in the example, and
                    // otherwise settles closed without the listener since the closed visuals
                    // already show.
                    if (v.getY() <= baseView.getHeight() - topLayout.getHeight() * 2.0f)
                        openControlView(true);
                    else
                        closeControlView(false);
                }
            }
            // Consuming every event keeps the following MOVE and UP events coming to this
            // listener.
            return true;
        }
    };

    // 포스터 영역 드래그로 메인 뷰를 옆으로 밀어 왼쪽 메뉴 열기/닫기
    private View.OnTouchListener touchPosterListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The views are looked up again on each event. This listener sits on the web view but
            // moves baseView, pinning the touched view at x 0 while the base slides under the
            // finger.
            leftView = findViewById(R.id.left_layout);
            baseView = findViewById(R.id.base_layout);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldXvalue = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Base x follows the finger, clamped to 0 through the menu width. With a 600 px
                // menu, a release at 320 opens the menu and a release at 250 closes it after a 300
                // ms delay.
                if (event.getRawX() - oldXvalue >= leftView.getWidth()) {
                    v.setX(0);
                    baseView.setX(leftView.getWidth());
                } else if (event.getRawX() - oldXvalue <= 0) {
                    v.setX(0);
                    baseView.setX(0);
                } else {
                    v.setX(0);
                    baseView.setX(event.getRawX() - oldXvalue);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (baseView.getX() >= leftView.getWidth() / 2.0f)
                    openLeftView(250);
                else
                    closeLeftView(300, 250);
            }
            // Passing the event on to the web view as well keeps page scrolling and taps working
            // while the menu slides.
            v.onTouchEvent(event);
            return true;
        }
    };

    // 터치한 뷰를 옆으로 드래그해 왼쪽 메뉴 열기/닫기
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same sideways drag as the poster listener, but here the touched view itself moves;
            // initBaseView attaches it to baseView. The event is consumed and not passed on.
            leftView = findViewById(R.id.left_layout);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldXvalue = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getRawX() - oldXvalue >= leftView.getWidth())
                    v.setX(leftView.getWidth());
                else if (event.getRawX() - oldXvalue <= 0)
                    v.setX(0);
                else
                    v.setX(event.getRawX() - oldXvalue);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getX() >= leftView.getWidth() / 2.0f)
                    openLeftView(250);
                else
                    closeLeftView(300, 250);
            }
            return true;
        }
    };

    /**
     * TedPermission calls this once every requested permission is granted; a denial only logs, so
     * the connect flow stops there.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            canSearchBle();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Logger.d(TAG, "onPermissionDenied() 호출 됨");
        }
    };

    /**
     * Built once as a field; canSearchBle launches it through enableBluetoothLauncher.
     */
    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

    // 블루투스 활성화 요청 결과
    ActivityResultLauncher<Intent> enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Only RESULT_OK continues, so a refused Bluetooth request ends the connect flow without a
        // message.
        if (result.getResultCode() == RESULT_OK) {
            String lastDevice = GeneralHelper.from(this).getLastDevice();
            result.getData();
            Log.e(TAG, "블루투스 검색 준비 완료!");
            // A menu-started connect opens ConnectActivity with no address, so it searches anew;
            // otherwise the last stored device is passed, and a null address gives the same
            // search. fromMenu is cleared on both branches, the only place it is ever reset.
            if (fromMenu) {
                fromMenu = false;
                openConnectActivity(null);
            } else {
                fromMenu = false;
                openConnectActivity(lastDevice);
            }
        }
    });

    // 다운로드 완료 여부 확인 후 다운로드 화면 숨김
    Runnable mDownloadCheckRunnable = new Runnable() {
        // Posted 2 s after downloadServerSetting or doBackgroundVersionCheck starts. It marks the
        // 2 s as passed; if the download has already ended it hides the overlay and, when
        // isDownloadFail is set, shows the failure alert. If not, the download's own completion
        // hides the overlay later.
        @Override
        public void run() {
            MainActivity activity = MainActivity.this;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isTwoSecond = true;
                        if (isDownloadEnd) {
                            findViewById(R.id.downloadView).setVisibility(View.GONE);
                            if (isDownloadFail) {
                                showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                                        getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED),
                                        MainActivity.this);
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test server preference replaces Constants.ROOT_SERVER before anything below reads
        // it, including the URL logged here and the requests that follow.
        GeneralHelper prefs = GeneralHelper.from(MainActivity.this);
        if(prefs.getUseTestServerSetting())
            Constants.ROOT_SERVER = Constants.ROOT_TEST_SERVER;
        // A ROOT_SERVER containing "999" colours the status bar yellow.
        if(Constants.ROOT_SERVER.contains("999"))
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this,R.color.yellow)); // status bar

        Log.e("main","API URL : " + Constants.ROOT_SERVER + Constants.API_PREFIX);


        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_main);
        mUpdateHandler = new UpdateCheckHandler();
        mHandler = new Handler();
        // The splash screen is started on top while this activity keeps setting itself up
        // underneath.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

        // Connection and chain state start cleared; isConnected is read again from the service in
        // onResume.
        isStartUpServer = false;
        isStartedBleService  =false;
        mIsResume = false;
        mContext = MainActivity.this;
        value = new byte[20];
        isConnected = false;
        isConnectedFully = false;
        mC5state = C5_STATE_NONE;
        // APIClient gets its context before any request is made, and lastAppVersionCheck runs
        // before any skin or seat file is examined, so stale version records are already gone.
        APIClient.setContext(this);
        lastAppVersionCheck();
        ServerSettingParser.init(this);

        // initBaseView comes first because it stores baseView, which the control panel drag and
        // the later measurement use.
        initBaseView();
        initListView();
        initWebView();
        initControlView();
        refreshUI();
        refreshBottomTitle();
        iconBooth = this.findViewById(R.id.iconBooth);
        // These stored settings are zeroed at every start. Until downloadServerSetting stores a
        // test area number, updateFirmware and checkAppInputSeat stop with the H501 notice.
        GeneralHelper.getInstance(this).setTestAreaNumber(0);
        GeneralHelper.getInstance(this).setActivationCheckServerSetting(0);
        GeneralHelper.getInstance(this).setConcertNumber(0);

        // red seek bar
        mProgressRed = findViewById(R.id.slider_red);
        mTextViewRed = findViewById(R.id.textview_red);
        // Each colour slider only stores and shows its value; nothing is sent until one of the RGB
        // buttons is pressed.
        mProgressRed.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                mTextViewRed.setText(Integer.toString(curValue));
                String Red = Integer.toHexString(curValue);
                mRed = curValue;
            }
        });

        mProgressRed.setCurProcess(0); // 디폴트로 Red 0으로 세팅

        // green seek bar
        mProgressGreen = findViewById(R.id.slider_green);
        mTextViewGreen = findViewById(R.id.textview_green);
        mProgressGreen.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                mTextViewGreen.setText(Integer.toString(curValue));
                String Green = Integer.toHexString(curValue);
                mGreen = curValue;
            }
        });
        mProgressGreen.setCurProcess(0); // 디폴트로 Green 0으로 세팅

        // blue seek bar
        mProgressBlue = findViewById(R.id.slider_blue);
        mTextViewBlue = findViewById(R.id.textview_blue);
        mProgressBlue.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                mTextViewBlue.setText(Integer.toString(curValue));
                String Blue = Integer.toHexString(curValue);
                mBlue = curValue;
            }
        });
        mProgressBlue.setCurProcess(0); // 디폴트로 Blue 0으로 세팅

        // speed seek bar
        mProgressSpeed = findViewById(R.id.slider_speed);
        mTextViewSpeed = findViewById(R.id.textview_speed);
        // The speed slider gets no starting value, so mSpeed keeps its default of 15 until the
        // slider moves. The parseInt result is discarded.
        mProgressSpeed.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                mTextViewSpeed.setText(Integer.toString(curValue));
                Integer.parseInt(Integer.toHexString(curValue), 16);
                mSpeed = curValue;
            }
        });

        // Marks the skin as changed so the next refreshSkin reloads; refreshSkin clears the mark
        // again.
        prefs.setChangeSkin(true);

        // Starts the server and concert chain last, after every view it may touch has been set up.
        StartUpServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The link may have changed while another screen was in front, so isConnected is read from
        // the service again before the title and menu are rebuilt from it.
        super.onResume();
        mIsResume = true;
        // Every resume re-runs both skin metadata requests and the skin reload.
        refreshMainUI();
        if(mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        refreshUI();
        refreshBottomTitle();
        updateLeftListView();
        // Resumes an immediate in-app update that is still in progress, when the server enables
        // in-app updates.
        checkInAppUpdateOnResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The install listener is removed before the activity is destroyed.
        unregisterInstallStateUpdListener();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only logs, so the back key never leaves the main screen; doBack does the same.
        Logger.d("CDA","onBackPressed Called");
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    /**
     * These setters store the group name and server URLs in GeneralHelper, from where the code
     * here reads them back later.
     */
    public void SetFrontServerUrl(String url){
        GeneralHelper.getInstance(this).setFrontServerUrl(url);
    }
    public void SetKPOPGroupName(String kpopGroupName){
        GeneralHelper.getInstance(this).setKPOPGroupName(kpopGroupName);
    }
    public void SetMainServerUrl(String MainServerUrl){
        GeneralHelper.getInstance(this).setMainServerUrl(MainServerUrl);
    }

    /**
     * Requests the group record for Constants.PRODUCT_INDEX. Success stores its name and front
     * server URL, then starts the concert choice and offers a reconnect. Failure keeps the stored
     * URLs, or ROOT_SERVER where none is stored, and only offers the reconnect, so no settings are
     * downloaded on that path.
     */
    public void StartUpServer() {
        isStartUpServer = true;

        APIClient.frontServerUrl(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {

                try {
                    // A missing key throws before any setter runs, leaving the earlier values in
                    // place and skipping both follow-up calls.
                    String groupIdx = object.getString("index");
                    String groupName = object.getString("name");
                    String groupServer = object.getString("frontServerUrl");
                    SetKPOPGroupName(groupName);
                    SetFrontServerUrl(groupServer);

                    // Both steps run at once, so the concert dialog and the reconnect dialog can
                    // be on screen together.
                    getMainServerUrl();
                    connectLastDevice();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                SetKPOPGroupName(Constants.KPOP_GROUP_NAME);

                // Each stored URL is reused when non-empty; a null or empty one falls back to
                // ROOT_SERVER.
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
     * With a concert already stored, asks whether to keep it: yes uses its stored server address
     * and downloads the settings, no opens the concert list. With no concert stored, the list
     * opens at once.
     */
    public void getMainServerUrl() {
        // The stored address is read now and captured by the dialog's callback, so a later change
        // to the stored value does not affect this dialog.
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
     * Offers a reconnect only when no device is connected and an address is stored. Yes starts the
     * permission check, which leads to the Bluetooth enable request and then to ConnectActivity
     * with that address; no forgets the address.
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

    /**
     * Connects straight through the service 500 ms later, with no dialog and no ConnectActivity;
     * nothing happens when the service is not bound or no address is stored.
     */
    public void connectLastDeviceNoAlert() {

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();

            if (mService != null && lastDeviceAddress != null) {
                mService.connectWithAddress(lastDeviceAddress);
            }
        }, 500);

    }

    /**
     * Fetches the concert list and shows it as a single-choice dialog that cannot be cancelled.
     * Tapping a row stores its name and URL in fields; OK asks for confirmation, and only that
     * confirmation saves the choice and downloads the settings. Declining fetches the list again;
     * a network failure only shows a toast, so setup stops there.
     */
    public void showConcertScheduleList() {
        APIClient.concertSchedules(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {

                try {
                    Logger.d("test","ConcertSchedules: " + object.getString("schedules"));

                    final AlertDialog.Builder schedulebuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    JSONArray schedules = object.getJSONArray("schedules");

                    // No concerts: the front server becomes the main server, the stored concert
                    // name is cleared, and setup continues straight away with the settings
                    // download.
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
                    // Row i of the dialog shows element i of schedules, which the choice listener
                    // relies on to look up the row's URL.
                    for(int i = 0; i < schedules.length(); i++) {
                        schedulelist.add(schedules.getJSONObject(i).getString("name"));
                    }

                    schedulebuilder.setTitle(getString(R.string.kSTRING_STADIUM_SELECT));
                    schedulebuilder.setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), (dialog, which) -> {
                                // OK with no concert chosen shows the list again.
                                if (((AlertDialog) dialog).getListView().getCheckedItemPosition() < 0) {
                                    // The same builder is shown again, so the list reappears with
                                    // nothing selected.
                                    schedulebuilder.show();
                                    return;
                                }
                                // The confirmation reads the two fields set by the choice
                                // listener, i.e. the row tapped last.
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
                                            showConcertScheduleList();
                                        });

                                AlertDialog alert = builder.create();
                                alert.setTitle(mConcertStadiumName);
                                alert.show();
                            });

                    schedulebuilder.setSingleChoiceItems(schedulelist.toArray(new String[schedulelist.size()]), -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject infoObj = null;
                            try {
                                // Copies the tapped row's name and url into the fields; they keep
                                // those values until the next tap.
                                infoObj = schedules.getJSONObject(which);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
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
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * False when the device has no Bluetooth adapter or the adapter is switched off; the adapter
     * found is also kept in mBtAdapter.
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
     * True only when fine location is granted and the network location provider is enabled;
     * failing either gives false.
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
     * When Bluetooth is unavailable, shows a dialog whose only button asks the system to switch it
     * on. onActivityResult calls this method again for either answer, so the dialog keeps
     * returning until Bluetooth is on.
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
                            startActivityForResult(enableBtIntent, Constants.SYSTEM_PERMISSIONS_BLUETOOTH);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(title);
            alert.show();
            return;
        }

        canUseLocation();
    }

    /**
     * Requests the runtime permissions when GeneralHelper reports any of them missing, otherwise
     * goes on to the system checks. The answer arrives in onRequestPermissionsResult, which
     * returns here only through checkSystemPermissions.
     */
    private void checkAppPermissions() {

        if(GeneralHelper.getInstance(MainActivity.this).hasAppPermissions(MainActivity.this) == PackageManager.PERMISSION_DENIED){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<String> permissions = new ArrayList<>();
                // Android 12 and later need the scan, advertise and connect permissions; older
                // versions ask for the legacy Bluetooth pair. Network state and both location
                // permissions are requested on every version.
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

                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), Constants.APP_PERMISSIONS);
            }else{
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.BLUETOOTH);
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);

                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), Constants.APP_PERMISSIONS);
            }

        }else{
            checkSystemPermissions();
        }
    }

    /**
     * Only the APP_PERMISSIONS request is handled; other request codes are passed to the
     * superclass alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.APP_PERMISSIONS:
                // Each requested name starts at 0, which equals PERMISSION_GRANTED, and is
                // overwritten with the real result when grantResults is non-empty. An empty
                // result, as for an interrupted request, does nothing.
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
                    // Every permission must be granted. Example: fine location 0 and coarse
                    // location -1 give false, and then each entry is only printed; no further
                    // request is made.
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

    /**
     * When the installed versionName differs from the one saved, asks DownloadHelper to remove the
     * stored records for the main skin, member skin and seat files, then saves the new name, so
     * this happens once per version change. A failed lookup leaves the name empty, which counts as
     * a change when a non-empty name was saved.
     */
    private void lastAppVersionCheck() {
        GeneralHelper prefs = GeneralHelper.from(MainActivity.this);
        String appVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!TextUtils.equals(prefs.getLastAppVersionCheck(), appVersion)) {
            DownloadHelper.getInstance(mContext).removeLocalVersion("main_skin_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("members_skin_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("seat.json");
            prefs.setLastAppVersionCheck(appVersion);
        }
    }

    /**
     * Closes the panel, then shows the panel and its top bar when useLightControl is 1 and hides
     * both when it is 0; any other value leaves them as they were. initControlView starts the
     * panel invisible, so it appears only after a 1 is stored.
     */
    private void checkHomeLightModeUI() {
        closeControlView(false);
        RelativeLayout topLayout = findViewById(R.id.control_top_layout);
        controlView = findViewById(R.id.control_layout);
        if(GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 1){
            controlView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        }else if(GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 0){
            controlView.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the member skin metadata and, on a background thread, rewrites
     * members_skin_version.json when there is no local copy or its version differs. Reading
     * updated makes a response without that key throw, so it is not written. Only the metadata is
     * stored here; no images are fetched.
     */
    private void downloadMemberSkinMetaData() {
        Logger.d("test", "응응 downloadMemberSkinMetaData");

        APIClient.skinVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        try {
                            JSONObject skinData = DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("members_skin_version.json");
                            String serverVersion = object.getString("version");
                            long updated = object.getLong("updated");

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

    /**
     * Fetches the main skin metadata, downloads the profile and background images when the version
     * changed, and records the paths of the images present so the background loaders can use them.
     */
    private void downloadMainImage() {
        Log.e("test", "downloadMainImage");

        APIClient.mainImageVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    // The local metadata is read on the callback's thread before the file names
                    // are checked; any missing key in the response throws and ends the whole
                    // update.
                    JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("main_skin_version.json");
                    String serverVersion = object.getString("version");
                    long updated = object.getLong("updated");
                    String profilePath = object.getString("profilePath");
                    String profileName = object.getString("profileName");
                    String backgroundPath = object.getString("backgroundPath");
                    String backgroundName = object.getString("backgroundName");

                    File filesDir = MainActivity.this.getFilesDir();
                    // Both names from the server are used as file paths under getFilesDir, so
                    // either one resolving outside that folder ends the update before anything is
                    // written.
                    if (!isInsideDir(filesDir, profileName) || !isInsideDir(filesDir, backgroundName)) {
                        Log.e("test", "downloadMainImage: invalid file name");
                        return;
                    }

                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            try {
                                JSONObject skinData = localObj;
                                // With no local metadata the stored version counts as "1.0": a
                                // server version of "1.0" then downloads nothing, any other
                                // version downloads both images.
                                if (skinData == null) {
                                    skinData = new JSONObject();
                                    skinData.put("version", "1.0");
                                }

                                // The metadata is written before the images; the catch below
                                // deletes it again when a later step throws.
                                if (!TextUtils.equals(serverVersion, skinData.getString("version"))) {
                                    DownloadHelper.getInstance(MainActivity.this).writeFile((object.toString()).getBytes(), "main_skin_version.json");
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(APIClient.getMainSideImageUrl() + profilePath, profileName);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(APIClient.getMainBackgroundImageUrl() + backgroundPath, backgroundName);
                                }

                                // Back on the main thread, each image present as a regular file is
                                // recorded in GeneralHelper, from where showYoutubeBackground and
                                // showMainBackground load it. An absent file leaves the previously
                                // recorded path in place.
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
     * Resolves both paths canonically, so ".." parts and symbolic links are followed, and requires
     * the result to lie strictly below baseDir: "bg.png" passes and "../bg.png" fails. An I/O
     * error while resolving counts as outside.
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
     * True only for an existing regular file; a directory at the path gives false.
     */
    public static boolean isFileDownloaded(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the bundled regular font to the four panel titles; all three fonts are read from
     * assets on each call.
     */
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

        // The overlay consumes every touch, so the views behind it cannot be used while it is
        // visible.
        downloadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

  /**
   * The panel title follows isConnected alone, so callers update that flag first.
   */
  public void refreshBottomTitle() {

    TextView title = findViewById(R.id.main_controltitleview);

    title.setText(isConnected ? getString(R.string.kSTRING_CONTROL_CONNECTED) : getString(R.string.kSTRING_CONTROL_DISCONNECTED));

  }

  /**
   * Runs only when the server's minimumUpdate setting is 1 and checkInAppUpdate has created the
   * manager. It restarts the immediate flow when an update started earlier is still in progress.
   */
  private void checkInAppUpdateOnResume() {

    if (GeneralHelper.getInstance(this).getAppUseInAppUpdateUpdate() == 1) {

      if (appUpdateManager != null) {

        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                  @Override
                  public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                      try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                MainActivity.this,
                                // Include a request code to later monitor this update request.
                                Constants.REQ_CODE_VERSION_UPDATE);
                      } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                });
      }
    }
  }

  /**
   * Creates the update manager and asks the store for update info. An available update starts the
   * immediate flow when allowed, or else the flexible one with the install listener registered
   * first. With no update available the permission steps continue; when an update is available
   * they are not started on this path.
   */
  private void checkInAppUpdate() {
    // 1. Instantiates an app update manager
    appUpdateManager = AppUpdateManagerFactory.create(this);
    // The listener is built right after the request and before its result can arrive, so it exists
    // whenever the flexible branch registers it.
    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    // listener that offers a restart once the update is downloaded
    installStateUpdatedListener = new InstallStateUpdatedListener() {
      @Override
      public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
          popupSnackbarForCompleteUpdateAndUnregister();
        }
      }
    };
    // 2. check update available
    appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
      // An update that is available but allows neither type does nothing further.
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
        // Request the update.
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
          Toast.makeText(this, "isUpdateTypeAllowed[IMMEDIATE]", Toast.LENGTH_LONG).show();
          startAppUpdateImmediate(appUpdateInfo);
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
          Toast.makeText(this, "isUpdateTypeAllowed[FLEXIBLE]", Toast.LENGTH_LONG).show();
          appUpdateManager.registerListener(installStateUpdatedListener);
          startAppUpdateFlexible(appUpdateInfo);
        }
      } else {
        checkAppPermissions();
      }
    });
  }

  private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, Constants.REQ_CODE_VERSION_UPDATE);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }

  /**
   * A failed start also removes the listener registered just before it.
   */
  private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, Constants.REQ_CODE_VERSION_UPDATE);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
      unregisterInstallStateUpdListener();
    }
  }

  /* Displays the snackbar notification and call to action. */

  private void popupSnackbarForCompleteUpdateAndUnregister() {
    // Indefinite bar whose RESTART action calls completeUpdate; the listener is removed at once
    // because the download it was waiting for is done.
    Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction("RESTART", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        appUpdateManager.completeUpdate();
      }
    });
    snackbar.show();
    unregisterInstallStateUpdListener();
  }

  /* Checks that the update is not stalled. */

  private void checkNewAppVersionState() {
    // Shows the restart bar for a downloaded flexible update and resumes an immediate update still
    // in progress; both checks run on the same info object.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
      //FLEXIBLE: If the update is downloaded but not installed, notify the user to complete the update.
      if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
        popupSnackbarForCompleteUpdateAndUnregister();
      }
      //IMMEDIATE: If the update is already started but not finished, resume the update.
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
        startAppUpdateImmediate(appUpdateInfo);
      }
    });
  }

  private void unregisterInstallStateUpdListener() {
    if (appUpdateManager != null && installStateUpdatedListener != null) appUpdateManager.unregisterListener(installStateUpdatedListener);
  }

  /**
   * Loads the profile image recorded by downloadMainImage, or the bundled image when none is
   * recorded, with memory and disk caching off so a file rewritten under the same path is read
   * afresh.
   */
  private void showYoutubeBackground() {


    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        String videoSkinDownload = GeneralHelper.getInstance(MainActivity.this).getVideoSkinDownload();
        ImageView imageViewVideo = findViewById(R.id.video_imageView);

        if (!TextUtils.isEmpty(videoSkinDownload)) {
          // 다운로드된 스킨 설정
          Glide.with(mContext).load(videoSkinDownload).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewVideo);

        } else {
          Glide.with(mContext).load(R.drawable.video_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewVideo);

        }
      }
    });
  }


  /**
   * Loads the recorded background image, or the bundled one when none is recorded, again without
   * caching.
   */
  private void showMainBackground() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String mainSkinDownload = GeneralHelper.getInstance(MainActivity.this).getMainSkinDownload();
        if (!TextUtils.isEmpty(mainSkinDownload)) {

          // 다운로드된 스킨 설정
          ImageView imageViewMain = findViewById(R.id.bg_imageview);
          Glide.with(mContext).load(mainSkinDownload).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewMain);

        } else {

          ImageView imageViewMain = findViewById(R.id.bg_imageview);
          Glide.with(mContext).load(R.drawable.bg_skin_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewMain);

        }
      }
    });


  }


  /**
   * Reloads the background for the selected skin. A negative index shows the main background;
   * otherwise downloaded member metadata supplies a file matched by member order, and without it a
   * bundled asset for the index is used.
   */
  public void refreshSkin() {

    GeneralHelper helper = GeneralHelper.from(this);
    int currentSkinIdx  = helper.getCurrentSkinIdx();
    boolean isChangeSkin = helper.getChangeSkin();

    // The first three calls always reload, because skinLoadCount counts each reload. After that a
    // call reloads only when the stored skin index differs from the last one applied or the change
    // flag is set. The flag is cleared on both paths, so one change request causes exactly one
    // reload.
    if (skinLoadCount >= 3 && skinIdx == currentSkinIdx && !isChangeSkin) {
      helper.setChangeSkin(false);
      return;
    } else {
      skinLoadCount++;
      helper.setChangeSkin(false);

      skinIdx = currentSkinIdx;
    }


    final ImageView img = findViewById(R.id.bg_imageview);
    final ImageButton btn = findViewById(R.id.main_navi_left_button);

    Logger.d("skinIdx", (skinIdx + ""));

    // The profile image is reloaded for every skin before the background is chosen.
    showYoutubeBackground();

    if (skinIdx < 0) {
      showMainBackground();
      return;
    } else {
      //멤버 스킨은 다운로드 적용을 한다.
      showYoutubeBackground();

      JSONObject jsonObject = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
      Boolean isDownloadedSkin = GeneralHelper.getInstance(this).getMemberSkinDownload();

      // Downloaded data is used only when the metadata file exists and GeneralHelper also reports
      // member skins as downloaded.
      if (jsonObject != null && isDownloadedSkin) {

        // 다운로드 된 데이터에 현재 데이터가 있는지 확인
        // 있다면 다운로드된 데이터를 적용한다.
        int imageLength = 0;
        try {

          // When images is missing the main background is shown and the loop below runs zero
          // times.
          imageLength = jsonObject.getJSONArray("images").length();
        } catch (JSONException e1) {
          e1.printStackTrace();
          showMainBackground();
        }

        for (int i = 0; i < imageLength; i++) {
          Logger.d("MainActivity","다운로드 확인 : "+i);
          try {
            JSONObject member = jsonObject.getJSONArray("images").getJSONObject(i).getJSONObject("member");
            String memberName = (String) member.get("name");
            int memberOrder = (Integer) member.get("order");

            // The first entry whose member order equals skinIdx wins and the method returns, so
            // later entries are not checked. When no entry matches, the background is left as it
            // was.
            if (skinIdx == memberOrder) {
              String bgImage = jsonObject.getJSONArray("images").getJSONObject(i).getString("backgroundName");

              if (bgImage != null && bgImage.length() > 0) {
                // An empty backgroundName loads nothing but still ends the search.
                Glide.with(this).load("file://" + getFilesDir() + "/" + bgImage).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
                Logger.d("MainActivity","load from local disk");
              }

              return;
            }
          } catch (JSONException e) {
            e.printStackTrace();
            showMainBackground();
          }
        }
      } else {

        //다운로드된 파일이 없으면 기존 파일을 적용한다.
        AssetManager am = this.getAssets();

        // Bundled backgrounds are looked up by index with negative values mapped to 0; a missing
        // asset falls back to the main background.
        SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((skinIdx > 0)? skinIdx : 0));
        if (mainBackgroundImage != null) {
          try {
            InputStream is = am.open(mainBackgroundImage.filePath);
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            img.setImageDrawable(d);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          showMainBackground();
        }
        Logger.d("MainActivity","load from resource");
      }
    }
  }

  /**
   * 메인 테마 설정. 다운로드 경로를 체크해서 있으면 다운로드된 배경화면을 적용하고 없다면 온보딩 기본 배경화면을 돌린다.
   */
  private void setMainSkinBackground() {
    try {
      JSONObject jsonObject = DownloadHelper.getInstance(this).loadSkinMetaData("main_skin_version.json");
      final ImageView imageView = findViewById(R.id.bg_imageview);
      // A metadata file whose backgroundName is no longer on disk is deleted and the bundled
      // background for the selected skin is shown, as when no metadata exists. Any exception, such
      // as a missing backgroundName key, shows the default drawable.
      if (jsonObject != null) {
        String fileName = jsonObject.getString("backgroundName");

        File file = new File(getFilesDir(), "main_skin_version.json");
        if (new File(getFilesDir(), fileName).exists()) {
          Glide.with(mContext).load("file://" + mContext.getFilesDir().getPath() + "/" + fileName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
          file.delete();

          int selectedIdx = GeneralHelper.from(this).getCurrentSkinIdx();
          SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((selectedIdx > 0)? selectedIdx : 0));
          if (mainBackgroundImage != null) {
            AssetManager am = this.getAssets();
            try {
              InputStream is = am.open(mainBackgroundImage.filePath);
              Drawable d = Drawable.createFromStream(is, null);
              is.close();
              imageView.setImageDrawable(d);
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            imageView.setImageResource(R.drawable.bg_skin_image);
          }
        }
      } else {

        // json 파일 없을때
        int selectedIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((selectedIdx > 0)? selectedIdx : 0));
        if (mainBackgroundImage != null) {
          AssetManager am = this.getAssets();
          try {
            InputStream is = am.open(mainBackgroundImage.filePath);
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            imageView.setImageDrawable(d);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          imageView.setImageResource(R.drawable.bg_skin_image);
        }
      }
    } catch (Exception e) {
      final ImageView imageView = findViewById(R.id.bg_imageview);
      imageView.setImageResource(R.drawable.bg_skin_image);
      e.printStackTrace();
    }

  }


  /**
   * Replaces the adapter on the main thread so the first row reflects isConnected; the click
   * listener set in initListView stays on the ListView and keeps working.
   */
  public void updateLeftListView() {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), (isConnected));
        leftListView = findViewById(R.id.left_listview);
        leftListView.setAdapter(leftListAdapter);
      }
    });


  }

  /**
   * Views have no size until laid out, so the panel and menu are measured the first time the
   * window gains focus, and only that time.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (isFirstLaunched == false) {
      isFirstLaunched = true;
      getRelativeLayoutInfo();
      checkHomeLightModeUI();
    }
  }

  /**
   * Places the panel so only its top bar shows: with baseView 2000 px high and a 150 px top bar, y
   * becomes 1850. Also records the menu width that openLeftView slides to.
   */
  private void getRelativeLayoutInfo() {

    // Control Layout y 값(높이) 설정
    RelativeLayout controlTopLayout = findViewById(R.id.control_top_layout);
    controlView.setY(baseView.getHeight() - controlTopLayout.getHeight());

    RelativeLayout leftLayout = findViewById(R.id.left_layout);
    leftViewWidth = leftLayout.getWidth();
    Logger.d("MainActivity", "leftviewWidth : " + leftViewWidth);
  }

  /**
   * Rows by position: 0 connects or disconnects, 1 skins, 2 battery, 3 battery check before the
   * place flow, 4 battery check before the firmware update, 5 FAQ, 6 settings. Rows 2 to 4 only
   * store a check type and request the battery; the reply in handleMessageFromService does the
   * rest.
   */
  public void initListView() {

    leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), (isConnected));
    leftListView = findViewById(R.id.left_listview);
    leftListView.setAdapter(leftListAdapter);
    leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0) {
          // Connected: asks first, then disconnects and forgets the device so no reconnect is
          // offered at the next start.
          if (isConnected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(getString(R.string.kSTRING_QUESTION_DISCONNECT))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                mService.disconnectDevice();
                                GeneralHelper.from(MainActivity.this).setLastDevice(null);
                              }
                            })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_NO),
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                              }
                            });
            AlertDialog alert = builder.create();
            alert.show();

          } else {
            // Not connected: the menu flag makes the Bluetooth callback open ConnectActivity for a
            // new search.
            fromMenu = true;
            checkPermission();
          }
        } else if (position == 1) {
          openSkinActivity();
        } else if (position == 2) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu);
        } else if (position == 3) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Place);
        } else if (position == 4) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Firmware);
        } else if (position == 5) {
          openQnaActivity();
        } else if (position == 6) {
          openSettingsActivity();
        }
      }
    });

    leftListAdapter.notifyDataSetChanged();

  }

  private void showPacketTest() {

    Log.e("MainActivity", "cmd : 패킷을 보내보자");

    Intent intent = new Intent(this, PacketTestActivity.class);
    startActivity(intent);
  }

  /**
   * Prepares the poster web view: the poster area stays hidden until downloadServerSetting enables
   * it, pages call back into this activity through the object named Android, and script alerts
   * become native dialogs.
   */
  public void initWebView() {

    final RelativeLayout posterLayout = findViewById(R.id.poster_layout);
    posterLayout.setVisibility(View.GONE);

    mWebView = findViewById(R.id.webview);
    // Dragging on the page slides the base view the same way the other drag listeners do, and the
    // page still receives the touch.
    mWebView.setOnTouchListener(touchPosterListener);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


    AndroidBridge androidBridge = new AndroidBridge(mWebView, this);
    androidBridge.setCustomJavascriptListener(this);

    // Scale 1 together with overview mode and a wide viewport makes the page fit the view's width.
    mWebView.setInitialScale(1);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    mWebView.setScrollbarFadingEnabled(false);

    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

    mWebView.addJavascriptInterface(androidBridge, "Android");
    WebViewClientImpl webViewClient = new WebViewClientImpl(this);
    mWebView.setWebViewClient(webViewClient);
    mWebView.setWebChromeClient(new WebChromeClient() {
      /**
       * @param view    WebView 객체
       * @param url     javascript에서 호출한 alert 의 전체 URL이 담긴 String
       * @param message javascript에서 호출한 alert에서 정의한 Message String
       * @param result  alert를 Confirm하는 JsResult 객체
       * @return true   여기서 WebChromeClient 에서 기본으로 return하는 false를 true 로 바꿔서 변경 처리한다.
       */
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        // The dialog cannot be cancelled, so the page's alert stays pending until OK confirms it.
        new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.kSTRING_ALERT_TITLE))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            result.confirm(); // 웹뷰의 서버에 해당 알럿 창을 읽었다고 전달함 ( 필수 사항 )
                          }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
      }

    });

  }

  /**
   * Attaches the sideways drag to baseView and fades the dim view out with duration 0, so it
   * starts hidden.
   */
  public void initBaseView() {
    baseView = findViewById(R.id.base_layout);
    baseView.setOnTouchListener(touchListener);

    ImageView dimView = findViewById(R.id.main_dim_view);
    AnimationHelper.getInstance().alphaAnimation(dimView, false, 0);

  }


  /**
   * The panel starts invisible; checkHomeLightModeUI shows it once the server enables light
   * control.
   */
  public void initControlView() {
    controlView = findViewById(R.id.control_layout);
    controlView.setOnTouchListener(controlTouchListener);

    controlView.setVisibility(View.INVISIBLE);

    SeekBar colorSlider = findViewById(R.id.control_color_slider);
    colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      //진행되고 있는 중-변경되고 있는 중
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only a changed value is sent, so dragging back and forth over one value does not repeat
        // the request.
        if (seekBar != null && colorValue != progress) {
          colorValue = progress;
          // call api
          mService.requestColorNew(progress);
          Logger.d("MainActivity", "colorSlider > onProgressChanged : " + progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      //막 멈추고 난 후
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    SeekBar brightnessSlider = findViewById(R.id.control_brightness_slider);
    brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      //진행되고 있는 중-변경되고 있는 중
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Same rule for brightness: only a value different from the last one sent is passed to the
        // service.
        if (seekBar != null && brightnessValue != progress) {
          brightnessValue = progress;
          // call api
          mService.requestBrightnessNew(progress);
          Logger.d("MainActivity", "colorSlider > onProgressChanged : " + progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      //막 멈추고 난 후
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });


    Switch pushSwitch = findViewById(R.id.main_push_switch);
    pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The switch only records its state; no request follows either way.
        isPush = b;
        Logger.d("MainActivity", "푸시 알림 : " + isPush);

        if (isPush) {

        } else {

        }
      }
    });

  }

    //컨트롤 뷰 열기
    private void openControlView(boolean animation) {
        // The flag is set before animating because the end listener reads it to choose the open or
        // closed visuals. The panel moves from its current y to fully open over 300 ms; animation
        // false skips the listener and with it the visual swap.
        isOpenControlView = true;
        controlView = findViewById(R.id.control_layout);

        ControlView_Animation controlViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlView.getHeight());
        controlViewAnimation.setDuration(300);

        if (animation) {
            controlViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }

        controlView.startAnimation(controlViewAnimation);

        ImageButton programBtn = findViewById(R.id.imageButton16);
        // Program button: shown for the group "twice", shown for "DAY6" only when mFirmwareVersion
        // read as a decimal number is at least 100.4, and hidden for every other group.
        if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("twice")) programBtn.setVisibility(View.VISIBLE);
        else if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("DAY6")){
            if (Double.parseDouble(mFirmwareVersion) >= 100.4) {
                programBtn.setVisibility(View.VISIBLE);
            } else {
                programBtn.setVisibility(View.GONE);
            }
        }
        else programBtn.setVisibility(View.GONE);
    }

    //컨트롤 뷰 닫기
    private void closeControlView(boolean animation) {
        // Slides the panel to baseView height minus top bar height, so only the top bar remains
        // visible.
        isOpenControlView = false;

        RelativeLayout topLayout = findViewById(R.id.control_top_layout);

        float by = controlView.getY();
        float height = baseView.getHeight();

        float otherHeight = topLayout.getHeight();

        ControlView_Animation controlViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - topLayout.getHeight());
        controlViewAnimation.setDuration(300);

        if (animation) {
            controlViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }

        controlView.startAnimation(controlViewAnimation);
    }

    //빠르게 세 번 누르면 관리자 입력창 표시
    public void onProgram(View v) {
        Logger.d("MainActivity", "프로그램 ");

        // Each tap within 300 ms of the previous one adds one, and a slower tap starts a new run
        // at 1. Taps at 0, 200 and 450 ms give 1, 2 and 3 and open the dialog; with 0, 200 and 550
        // ms the last gap is 350 and the count restarts. The count drops to 0 once the dialog
        // opens.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < TIME_INTERVAL) {
            clickCount++;
            if (clickCount == 3) {
                MyAlertDialog myAlertDialog = new MyAlertDialog();
                myAlertDialog.setTextEntryListener(this);
                myAlertDialog.showDialog(this);
                clickCount = 0;
            }
        } else {
            clickCount = 1;
        }
        lastClickTime = clickTime;


    }

    @Override
    public void onTextEntered(String text) {
        Logger.d("MainActivity", "입력값 :" + text);

        findViewById(R.id.control_top_layout).requestFocus();

        // Only the text "cocoa", in any case, reacts: it shows the server, concert number, test
        // area, zone control and the stored device control string. Seat details come from
        // seat.json, and any parse error replaces them with a fixed notice.
        if (text.equalsIgnoreCase("cocoa")) {

            JSONObject json_obj = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");

            ConcertJsonParser parser = new ConcertJsonParser();


            String seat_info = null;
            int concert_number = 0;
            Boolean groupByUUID = false;

            try {

                concert_number = Integer.parseInt(parser.getConcertNum(json_obj));
                groupByUUID = parser.getZoneControl(json_obj);


                ConcertJsonParser.ConcertInfoData data = parser.parse(json_obj);

                seat_info = String.format(" - version: %s\n - name: %s", data.id, data.name);


            } catch (Exception e) {
                seat_info = String.format(" - 응원봉 연결 후 확인 가능");
            }


            GeneralHelper gh = GeneralHelper.getInstance(this);
            String gh_msg = gh.controlStringDeviceSetting();
            int current_play_area = gh.getTestAreaNumber();


            String test_msg = String.format("서버 : : %s\n서버 콘서트번호 : %d\n테스트 구역인덱스 : %d\n그룹제어 : %b\n\n응원봉 정보\n%s\n\njson 정보\n%s\n\n*  좌석이 나타나지 않을 경우 응원봉을 재연결하세요!",
                    GeneralHelper.getInstance(this).getFrontServerUrl(), concert_number, current_play_area, groupByUUID, gh_msg, seat_info);


            showAdminAlertView(getString(R.string.kSTRING_CONTROL_INFO), test_msg, this);


        }


    }


    /**
     * Slides baseView from its current x to the measured menu width; the flag is set first, so
     * drags on the panel are already ignored during the slide.
     */
    private void openLeftView(int duration) {
        isOpenLeftView = true;
        LeftView_Animation baseViewAnimation = new LeftView_Animation(baseView, baseView.getX(), leftViewWidth);
        baseViewAnimation.setDuration(duration);
        baseView.startAnimation(baseViewAnimation);
    }

    /**
     * The flag clears at once but the slide back to 0 starts only after delay ms, through a
     * handler made for this call. Screens opened from the menu pass 300 ms, doLeftView passes 0.
     */
    private void closeLeftView(int delay, int duration) {
        isOpenLeftView = false;
        LeftView_Animation baseViewAnimation = new LeftView_Animation(baseView, baseView.getX(), 0);


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                baseViewAnimation.setDuration(duration);
                baseView.startAnimation(baseViewAnimation);
                handler.removeCallbacksAndMessages(null);
            }
        }, delay);
    }


    /**
     * Dispatches on the request code; several results restart an earlier step, so those flows
     * repeat until they succeed or the user leaves them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == Constants.SYSTEM_PERMISSIONS_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                Logger.d("MainActivity", "bluetoot : OK");

            } else {
                Logger.d("MainActivity", "bluetoot : Cancel");

            }

            // Called for either result, so the Bluetooth dialog returns until Bluetooth is on.
            checkSystemPermissions();

        } else if (requestCode == Constants.SYSTEM_PERMISSIONS_LOCATION) {
            if (resultCode == RESULT_OK) {
                Logger.d("MainActivity", "location : OK");
            } else {
                Logger.d("MainActivity", "location : Cancel");
            }

            checkSystemPermissions();

        } else if (requestCode == Constants.RESULT_ACTIVITY_CONNECT) {
            Logger.d("MainActivity", "[MainActivity]onActivityResult OK");


            // Success asks for the battery level; the reply is handled with whatever
            // batteryCheckType is stored, and the protocol type continues to the firmware version
            // request.
            if (resultCode == RESULT_OK) {

                Logger.d("test", "onActivityResult RESULT_OK");
                if (mService != null)
                    mService.requestBattery16();

            } else if (resultCode == Constants.RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE) {

                // ConnectActivity can also report that the device needs the factory firmware
                // reset, which is fetched here.
                FirmwareInitializeStart();

            } else {
                Logger.d("MainActivity", "onActivityResult FAIL");
            }
        } else if (requestCode == Constants.RESULT_ACTIVITY_QNA) {
            Logger.d("MainActivity", "RESULT_ACTIVITY_QNA");
            if (resultCode == RESULT_OK) {

                // A reset chosen in the FAQ starts at once when connected. Otherwise the flag is
                // set and the connect flow starts, through both dialog answers, so ConnectActivity
                // receives the flag.
                if (isConnected) {
                    FirmwareInitializeStart();
                } else {

                    mIsFactoryFirmwareInitializing = true;

                    if (GeneralHelper.from(this).getLastDevice() != null) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        ad.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        ad.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        });
                        ad.create().show();
                    } else {
                        checkPermission();
                    }

                }

            }
        } else if (requestCode == Constants.RESULT_ACTIVITY_PERMISSION_GUIDE) {
            if (resultCode == RESULT_OK) {

                // Accepting the guide stores the agreement and the server's guide version, so
                // downloadServerSetting skips the guide until that version changes.
                GeneralHelper.getInstance(this).setAgreeLocalPermissionGuide(1);

                String version = GeneralHelper.getInstance(this).getServerPermissionGuideVersion();
                GeneralHelper.getInstance(this).setLocalPermissionGuideVersion(version);

                checkAppPermissions();

            }
        } else if (requestCode == Constants.RESULT_ACTIVITY_PERMISSION_BLUETOOTH) {

            // The permission screens chain from Bluetooth to location to camera, each only after
            // OK.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PermissionLocationActivity.class);
                startActivityForResult(intent, Constants.RESULT_ACTIVITY_PERMISSION_LOCATION);
            }

        } else if (requestCode == Constants.RESULT_ACTIVITY_PERMISSION_LOCATION) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PermissionCameraActivity.class);
                startActivityForResult(intent, Constants.RESULT_ACTIVITY_PERMISSION_CAMERA);
            }
        }
    }

    /************************************************************************
     *
     * 응원봉 제어페이지 열기
     *
     ************************************************************************/

    public void openConnectActivity(String address) {
        // Without an address ConnectActivity receives only the factory flag. The flag is cleared
        // after the launch on both paths, so it reaches exactly one ConnectActivity.
        if (address != null) {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Constants.REQUEST_DEVICE_ADDRESS, address);
            intent.putExtra(Constants.FACTORY_FIRMWARE_INITIALIZING, mIsFactoryFirmwareInitializing);
            startActivityForResult(intent, Constants.RESULT_ACTIVITY_CONNECT);
        } else {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Constants.FACTORY_FIRMWARE_INITIALIZING, mIsFactoryFirmwareInitializing);
            startActivityForResult(intent, Constants.RESULT_ACTIVITY_CONNECT);
            mIsFactoryFirmwareInitializing = false;
        }

        // The left menu closes 300 ms later, after the new screen has been started.
        closeLeftView(300, 250);

        mIsFactoryFirmwareInitializing = false;
    }

    /**
     * On Android 12 and later, fine location, scan and connect already granted go straight to the
     * Bluetooth request; otherwise TedPermission asks and permissionlistener continues on success.
     * Older versions always go through TedPermission with the two location permissions.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                canSearchBle();
            } else {
                TedPermission.create().setPermissionListener(permissionlistener)
                        .setRationaleTitle(getString(R.string.TED_PERMISSION_NEED))
                        .setRationaleMessage(getString(R.string.TED_PERMISSION_NEED_DESC))
                        .setDeniedTitle(getString(R.string.TED_PERMISSION_SETTING_NEED))
                        .setDeniedMessage(getString(R.string.TED_PERMISSION_NEED_GO_SETTING))
                        .setGotoSettingButtonText(R.string.TED_PERMISSION_GO_SETTING)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT).check();
            }
        } else {
            TedPermission.create().setPermissionListener(permissionlistener)
                    .setRationaleTitle(getString(R.string.TED_PERMISSION_NEED))
                    .setRationaleMessage(getString(R.string.TED_PERMISSION_NEED_DESC))
                    .setDeniedTitle(getString(R.string.TED_PERMISSION_SETTING_NEED))
                    .setDeniedMessage(getString(R.string.TED_PERMISSION_NEED_GO_SETTING))
                    .setGotoSettingButtonText(R.string.TED_PERMISSION_GO_SETTING)
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION).check();
        }

    }

    private void canSearchBle() {

        // The launcher and the intent are fields and must both be assigned before this runs.
        enableBluetoothLauncher.launch(enableBluetoothIntent);

    }

    /************************************************************************
     *
     * 테마 페이지 여는 함수
     *
     ************************************************************************/

    public void openSkinActivity() {

        // Duration 0 snaps the base back 300 ms after the skin screen is started.
        closeLeftView(300, 0);
        Intent intent = new Intent(this, SkinActivity.class);
        startActivity(intent);
    }

    /************************************************************************
     *
     * QnA 페이지 여는 함수
     *
     ************************************************************************/
    public void openQnaActivity() {

        // The FAQ screen is opened for a result: OK there asks for the factory firmware reset
        // handled in onActivityResult.
        startActivityForResult(new Intent(this, FAQActivity.class), Constants.RESULT_ACTIVITY_QNA);
        closeLeftView(300, 0);

    }

    /************************************************************************
     *
     * 설정 페이지 열기
     *
     ************************************************************************/

    public void openSettingsActivity() {


        startActivity(new Intent(this, SettingsActivity.class));
        closeLeftView(300, 0);

    }

    public void openAPITestActivity() {

        startActivity(new Intent(this, APICallTester.class));

    }


    /**
     * An empty code opens the QR entry screen when the server enables QR, else the stadium screen.
     * A non-empty code opens the result screen with hasBarcode set; the code itself is not put in
     * the intent, and checkAppInputSeat stores ConcertAllData in GeneralHelper before calling this
     * with the concert date.
     */
    public void openPlaceActivity(String code) {

        if (TextUtils.isEmpty(code)) {
            if (GeneralHelper.getInstance(this).getAppUseQRcode() == 1) {
                Intent intent = new Intent(this, PlaceActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, StadiumActivity.class);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, PlaceResultActivity.class);
            intent.putExtra("hasBarcode", true);
            startActivity(intent);

        }

        closeLeftView(300, 250);

    }

    /************************************************************************
     *
     * Menu 중 클릭 파트
     *
     ************************************************************************/

    public void doBack(View view) {
        // Same as the back key, which only logs.
        onBackPressed();
    }

    /**
     * Not connected: starts the connect flow as a menu action. Connected: toggles the panel with
     * the end listener, so the arrow and dim follow.
     */
    public void doControlView(View view) {

        if (!isConnected) {

            fromMenu = true;
            checkPermission();
        } else {
            if (isOpenControlView) {
                closeControlView(true);
            } else {
                openControlView(true);
            }
        }
    }

    //좌측 뷰 열기 및 닫기
    public void doLeftView(View view) {

        // The menu rows are rebuilt before every toggle. Opening first closes the panel so both
        // are never open together; closing starts with no delay.
        updateLeftListView();

        if (isOpenLeftView) {
            closeLeftView(0, 250);
        } else {
            if (isOpenControlView) {
                closeControlView(true);
            }
            openLeftView(250);

        }


    }

    /************************************************************************
     *
     * Youtube 실행
     *
     ************************************************************************/

    public void doYoutube(View view) {

        // A network is needed. The YouTube app is tried first; when it is not installed, any app
        // able to view the URL opens it.
        if (!GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_YOUTUBE_FAIL_H602), this);
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        }

    }

    /************************************************************************
     *
     * 배터리 잔량 체크하기
     *
     ************************************************************************/

    public void doBattery(GeneralHelper.BatteryCheckType checkType) {
        // Without a connection, hides the overlay and offers to connect. Otherwise the check type
        // goes onto the shared helper before the request, because the reply handler reads it to
        // choose between continuing setup and showing a menu alert.
        if (!isConnected) {
            findViewById(R.id.downloadView).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermission();
                }
            });
            return;
        }

        GeneralHelper.getInstance(this).batteryCheckType = checkType;

        mService.requestBattery16();

    }

    /************************************************************************
     *
     * 응원봉 초기화 하기
     *
     ************************************************************************/

    public void doCheerbongReset() {

        // Sends the device reset request only while connected.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        mService.requestInitDevice17();

    }

    private void addGetFirmwareVersion() {

        // Queued 500 ms after a protocol battery reply; nothing is queued when mHandler is null.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFirmwareVersion();
                }
            }, WAIT_PERIOD);
        }

    }

    private void addGetBatteryInfo() {

        // Battery request of the protocol type after 1 s; its reply then leads to the firmware
        // version request.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol);
                }
            }, WAIT_PERIOD_BATTERY);
        }

    }

    /**
     * The reply sets mFirmwareVersion, marks the link fully connected and calls
     * doBackgroundVersionCheck.
     */
    public void getFirmwareVersion() {

        Logger.d("MainActivity", "getFirmwareVersion()");

        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        mService.requestFirmwareVersion18();

    }

    /**
     * Shows the overlay, which stays until the CA reply hides it, then starts the read chain C6,
     * C8, CA.
     */
    private void getControlData() {


        findViewById(R.id.downloadView).setVisibility(View.VISIBLE);
        getControlDataC6();

    }


    /**
     * Each step of the read chain checks the link and posts its request 500 ms later; the reply
     * handler starts the next step.
     */
    private void getControlDataC6() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestC6();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Second read; the C8 reply appends to mInteractiveData and asks for CA.
     */
    private void getControlDataC8() {


        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestC8();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Last read; the CA reply hides the overlay and saves the collected string.
     */
    private void getControlDataCA() {


        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestCA();
                }
            }, WAIT_PERIOD);
        }
    }




    /**
     * mC5state is set before the first write so the C5 and C7 replies continue to C7 and C9; with
     * C5_STATE_NONE the chain ends after C5.
     */
    private void setControlDataZero(int state) {
        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView waitMessage = downLayout.findViewById(R.id.mTextView);
        waitMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        mC5state = state;
        setControlDataZeroC5();
    }

    /**
     * Writes the ConcertAllData stored in GeneralHelper to the device; it is read now and captured
     * by the delayed request, so later changes do not reach this write.
     */
    private void setControlDataZeroC5() {
        if (!isConnected) {
            findViewById(R.id.downloadView).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView waitMessage = downLayout.findViewById(R.id.mTextView);
        waitMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        StadiumActivity.ConcertAllData concertAllData = GeneralHelper.getInstance(this).getConcertAllData();

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC5(concertAllData);
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Second write of the reset chain, triggered by the C5 reply while a reset state is set.
     */
    private void setControlDataZeroC7() {
        if (!isConnected) {
            findViewById(R.id.downloadView).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView waitMessage = downLayout.findViewById(R.id.mTextView);
        waitMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        StadiumActivity.ConcertAllData concertAllData = GeneralHelper.getInstance(this).getConcertAllData();

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC7(concertAllData);
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Last write of the reset chain; its reply replaces the stored ConcertAllData with an empty
     * one.
     */
    private void setControlDataZeroC9() {
        if (!isConnected) {
            LinearLayout downloadView = findViewById(R.id.downloadView);
            downloadView.setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView waitMessage = downloadView.findViewById(R.id.mTextView);
        waitMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        final StadiumActivity.ConcertAllData concertAllData = GeneralHelper.getInstance(this).getConcertAllData();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC9(concertAllData);
                    Logger.d("MainActivity", "data c9 > data send!");
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Also reached from the battery reply of the place check. With a connection, sets fromMenu and
     * either authenticates the device first, when activation checks are on, or goes straight to
     * the seat check.
     */
    public void doPlace() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermission();
                }
            });
            return;
        }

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

    /**
     * Compares the server's firmware version for the connected model with the device version,
     * after trimming both. A difference fetches the file details again through
     * startFirmwareUpdate; equal versions show the up-to-date notice. A model outside the three
     * known ones compares an empty string.
     */
    public void checkVersion() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A null version ends the check without a message.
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

                        // Read only so that a response missing name or path throws and nothing
                        // follows.
                        response.getString("name");
                        response.getString("path");

                        mFirmwareVersion = mFirmwareVersion.trim();
                        version = version.trim();

                        if (!version.equals(mFirmwareVersion)) {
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

    /**
     * Stores the server version and sends the file name and path to UpdateCheckHandler, which
     * shows the update dialog. A network failure is silent.
     */
    public void startFirmwareUpdate() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo info = new FirmwareInfo();
                        info.name = response.getString("name");
                        info.path = response.getString("path");
                        mServerVersion = response.getString("version");

                        Message message = mUpdateHandler.obtainMessage();
                        message.what = RESULT_NEED_FIRMWARE_UPDATE;
                        message.obj = info;
                        mUpdateHandler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {

            }
        });
    }

    /**
     * Same as startFirmwareUpdate for the factory reset firmware, sent with the Constants reset
     * code so the handler shows the reset dialog; a network failure shows an alert here.
     */
    public void FirmwareInitializeStart() {
        APIClient.firmwareInitializeVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo info = new FirmwareInfo();
                        info.name = response.getString("name");
                        info.path = response.getString("path");
                        mServerVersion = response.getString("version");

                        Message message = mUpdateHandler.obtainMessage();
                        message.what = Constants.RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE;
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

    /**
     * Shows the overlay for at least 2 s, downloads the app settings and stores them, then
     * continues with the poster, panel visibility and the update or permission steps. A response
     * after 0.8 s leaves the overlay for the 2 s runnable to hide; a response after 3 s finds
     * isTwoSecond set and hides it itself.
     */
    public void downloadServerSetting() {
        LinearLayout downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);

        // Both flags are reset for this download before the 2 s check is posted.
        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        // Every field is read before anything is stored. One missing key therefore throws before
        // any setter runs, the previous settings stay in place and the response is handled as a
        // failed download.
        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String firmwareVersionV1 = response.getString("firmwareVersionV1");
                    // The results are discarded. These calls only require each version, with its
                    // dots removed, to parse as an int: "1.0.3" becomes 103. A version that does
                    // not parse throws NumberFormatException, which the handler below takes like a
                    // missing key.
                    Integer.parseInt(firmwareVersionV1.replace(".", ""));
                    String firmwareVersionV2 = response.getString("firmwareVersionV2");
                    Integer.parseInt(firmwareVersionV2.replace(".", ""));
                    Integer.parseInt(mFirmwareVersion.replace(".", ""));

                    // Kept in a field rather than in GeneralHelper; normalStart compares against
                    // it and the seat download saves it.
                    mNewSeatFileVersion = response.getString("seatFileVersion");
                    int appUseQRcode = response.getInt("appUseQRcode");
                    int appUseLightControl = response.getInt("appUseLightControl");
                    int appUseFirmwareInit = response.getInt("appUseFirmwareInit");
                    // minimumUpdate is stored as the in-app update switch that
                    // checkInAppUpdateOnResume and the step below read.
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

                    // The control format goes to ServerSettingParser; an empty value loads the
                    // bundled setting from assets instead.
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

                    // Firmware versions are trimmed before storing because checkVersion and
                    // doBackgroundVersionCheck compare them as exact strings.
                    String firmwareV1 = response.getString("firmwareVersionV1");
                    firmwareV1 = firmwareV1.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareV1(firmwareV1);

                    String firmwareV2 = response.getString("firmwareVersionV2");
                    firmwareV2 = firmwareV2.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareV2(firmwareV2);

                    String firmwareBandV1 = response.getString("firmwareBandVersionV1");
                    firmwareBandV1 = firmwareBandV1.trim();
                    GeneralHelper.getInstance(MainActivity.this).setFirmwareBandV1(firmwareBandV1);

                    // poster 실행
                    if (GeneralHelper.getInstance(MainActivity.this).getAppUsePoster() == 1) {
                        // Poster on: shows the area and loads the poster page with the app
                        // language. When the server's poster version differs from the local one,
                        // the poster record is fetched and its html saved as playing.html in the
                        // files folder; the local version is updated only after every field has
                        // been read.
                        RelativeLayout posterLayout = findViewById(R.id.poster_layout);
                        posterLayout.setVisibility(View.VISIBLE);

                        String lang = GeneralHelper.getInstance(mContext).getLanguage();
                        mWebView.loadUrl(APIClient.getPosterUrl() + "?lang=" + lang);
                        Logger.d("MainActivity", "url : " + APIClient.getPosterUrl() + "?lang=" + lang);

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
                                            String filePath = mContext.getFilesDir().getPath();
                                            File file = new File(filePath, "playing.html");
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            // An empty html leaves no playing.html, since any old
                                            // copy was deleted just before.
                                            if (videoSource.length() > 0) {
                                                byte[] video = videoSource.getBytes();
                                                DownloadHelper.getInstance(MainActivity.this).writeFile(video, "playing.html");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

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
                                    mToast.show();
                                }
                            });
                        }
                    } else {
                        // Poster off: hides the area and also removes its child views from the
                        // layout.
                        RelativeLayout posterLayout = findViewById(R.id.poster_layout);

                        posterLayout.setVisibility(View.GONE);
                        posterLayout.removeAllViews();
                    }

                    mFirmwareVersion = mFirmwareVersion.trim();
                    // Applies the freshly stored light control setting to the panel.
                    checkHomeLightModeUI();

                    // Marks the download as ended; the overlay hides here only if the 2 s have
                    // already passed.
                    isDownloadEnd = true;
                    if (isTwoSecond) {
                        LinearLayout downloadView = findViewById(R.id.downloadView);
                        downloadView.setVisibility(View.GONE);
                    }

                    // In-app update on: checkInAppUpdate decides, and with no update it calls
                    // checkAppPermissions. Off: the permission guide opens when it was never
                    // accepted or its version changed, otherwise the permissions are checked
                    // directly.
                    if (appUseInAppUpdate == 1) {
                        checkInAppUpdate();
                    } else {
                        int agree = GeneralHelper.getInstance(MainActivity.this).getAgreeLocalPermissionGuide();
                        String serverVersion = GeneralHelper.getInstance(MainActivity.this).getServerPermissionGuideVersion();
                        String localVersion = GeneralHelper.getInstance(MainActivity.this).getLocalPermissionGuideVersion();

                        if (agree == 0 || !serverVersion.equalsIgnoreCase(localVersion)) {
                            Intent intent = new Intent(MainActivity.this, PermissionGuideActivity.class);
                            startActivityForResult(intent, Constants.RESULT_ACTIVITY_PERMISSION_GUIDE);
                        } else {
                            checkAppPermissions();
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // A missing key or a version that does not parse is passed on as a failure,
                    // with the exception as the error.
                    onFailure(statusCode, headers, e, response);
                }
            }

            // A failure still goes on to read control data from the device; without a connection
            // that step shows the connect alert. The network toast shows now if 2 s have passed,
            // otherwise isDownloadFail makes the 2 s runnable show the failure alert.
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject data) {
                isDownloadEnd = true;

                Logger.d("MainActivity", "getControlData 33 ");
                getControlData();

                if (isTwoSecond) {
                    LinearLayout downloadView = findViewById(R.id.downloadView);
                    downloadView.setVisibility(View.GONE);

                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                    mToast.show();
                } else {
                    isDownloadFail = true;
                }
            }
        });
    }

    /**
     * Called from the firmware version reply. It picks the server's version for the connected
     * model and chooses one of three continuations: control data only, the firmware update, or
     * normalStart for the seat file.
     */
    public void doBackgroundVersionCheck() {
        LinearLayout downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);

        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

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

        // No server version, or "0.0", skips both the firmware and the seat file and reads control
        // data directly.
        if (version.equalsIgnoreCase("") || version.equalsIgnoreCase("0.0")) {
            getControlData();
        } else {
            // The comparison is exact, with no trimming of mFirmwareVersion on this path.
            if (!version.equals(mFirmwareVersion)) {

                useFirmwareUpdate = GeneralHelper.getInstance(this).getFirmwareCheck();

                // Firmware checks off: a different version is ignored and setup goes on to the
                // seat file.
                if (useFirmwareUpdate != 0) {

                    Log.e("MainActivity", "\ud38c\uc6e8\uc5b4\ubc84\uc804 \ube44\uad50 >> \uc11c\ubc84 :" + version + " , \uc751\uc6d0\ubd09 : " + mFirmwareVersion);

                    // The download counts as ended here, so the seat file is not checked while the
                    // update is offered.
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

    /**
     * Reuses seat.json only when it exists and both its own version and the saved seat version
     * equal the server's; a file at "3" with saved "3" and server "4" is downloaded again. Reuse
     * goes straight to the control data read; otherwise a running download is cancelled and a new
     * one started, which reads control data when done.
     */
    private void normalStart(LinearLayout downloadView) {
        Logger.d("MainActivity", "old json ver = " + GeneralHelper.getInstance(this).getSeatFileVersion());
        Logger.d("MainActivity", "new json ver = " + mNewSeatFileVersion);
        JSONObject seatData = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");
        // A file without a version key compares as "0".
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
            if (mDownloadConcertSeatsTask != null && mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING) {
                mDownloadConcertSeatsTask.cancel(true);
            }
            mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
            mDownloadConcertSeatsTask.execute();
            Logger.d("MainActivity", "mDownloadConcertSeatsTask.execute(); 2");
        }
    }

    /**
     * Needs a link, a network and a test area number other than 0, which otherwise shows H501 with
     * "(5)". With firmware checks off the device is reported as current without asking the server.
     */
    public void updateFirmware() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        if (!GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }

        if (GeneralHelper.getInstance(this).getTestAreaNumber() == 0) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(5)", this);
            return;
        }

        useFirmwareUpdate = GeneralHelper.getInstance(this).getFirmwareCheck();


		if(useFirmwareUpdate != 0){
			checkVersion();
		}
		else {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), this);
		}
    }

    /**
     * The tooth brush buttons each send one fixed request and do nothing without a link; the
     * second one passes the value 5.
     */
    public void doPushToothBrush1(View v) {
        if (!isConnected) {
            return;
        }
        mService.requestToothBrush1();
    }

    /**
     * Name and path of a firmware file, passed to the update handler as message.obj and from there
     * to the firmware dialogs as a plain Object.
     */
    private class FirmwareInfo {
        private String name;
        private String path;
    }

    //------------------------------------------------------------------------------------
    //test
    //------------------------------------------------------------------------------------
    public void doPushToothBrush2(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush2(5);
    }

    public void doPushToothBrush3(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush3();
    }

    public void doPushToothBrush4(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush4();
    }

    public void doPushToothBrush5(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush5();
    }

    public void doPushToothBrush6(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush6();
    }

    public void doPushToothBrush7(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush7();
    }

    public void doPushToothBrush8(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush8();
    }

    public void doPushToothBrush9(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush9();
    }

    public void doPushToothBrush10(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush10();
    }

    public void doPushToothBrush11(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush11();
    }

    public void doPushToothBrush12(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush12();
    }

    /**
     * Sends one sequence as nine requests: E7 now, then E8 through EE each 500 ms after the one
     * before, and EF last, 4 s after E7. Every step passes the same sequence and value; the link
     * is checked only before E7.
     */
    public void doPushMusic1(View view) {
        if (isConnected == false) return;

        mService.requestE7(music1, 0x32);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music1, 0x32);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music1, 0x32);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music1, 0x32);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music1, 0x32);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music1, 0x32);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music1, 0x32);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music1, 0x32);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    /**
     * Same chain as doPushMusic1 with the second sequence and the value 0x28.
     */
    public void doPushMusic2(View view) {
        if (isConnected == false) return;

        mService.requestE7(music2, 0x28);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music2, 0x28);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music2, 0x28);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music2, 0x28);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music2, 0x28);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music2, 0x28);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music2, 0x28);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music2, 0x28);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    /**
     * Same chain as doPushMusic1 with the third sequence and the value 0x19.
     */
    public void doPushMusic3(View view) {
        if (isConnected == false) return;

        mService.requestE7(music3, 0x19);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music3, 0x19);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music3, 0x19);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music3, 0x19);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music3, 0x19);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music3, 0x19);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music3, 0x19);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music3, 0x19);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    /**
     * Sends EF alone, the request that ends each music chain.
     */
    public void doPlayMusic(View view) {
        if (isConnected == false) return;

        mService.requestEF();
    }

    /**
     * Colour by group name, in any case: "ikon" red, "twice" the twice colour request, "god" cyan,
     * any other white; brightness 10 follows in every case.
     */
    public void onClickLedOn(View view) {
        String groupName = GeneralHelper.getInstance(this).getKPOPGroupName();

        if (groupName.equalsIgnoreCase("ikon") == true) {
            mService.requestRGBNew(255, 0, 0);
            mService.requestBrightnessNew(10);
        } else if (groupName.equalsIgnoreCase("twice") == true) {
            mService.requestTwiceColor();
            mService.requestBrightnessNew(10);
        } else if (groupName.equalsIgnoreCase("god") == true) {
            mService.requestRGBNew(0, 255, 255);
            mService.requestBrightnessNew(10);
        } else {
            mService.requestRGBNew(255, 255, 255);
            mService.requestBrightnessNew(10);
        }
    }

    public void onClickLedOff(View view) {
        mService.requestLedOffNew();
    }

    /**
     * The mode buttons send the current mSpeed.
     */
    public void onClickParty(View view) {
        mService.requestPartyNew(mSpeed);
    }

    public void onClickTherapy(View view) {
        mService.requestTherapyNew(mSpeed);
    }

    public void onClickCandle(View view) {
        mService.requestCandleNew(mSpeed);
    }

    public void onClickTwoColor(View view) {
        mService.requestTwoColorNew(mSpeed);
    }

    public void onClickRainbow(View view) {
        mService.requestRainbowNew(mSpeed);
    }

    /**
     * Only three group names react: "twice" and "zb1" send the twice colour and then rotation 2,
     * 5; "DAY6" sends its own rotation request; other names send nothing.
     */
    public void onClickRotation(View view) {

        if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("twice")) {

            mService.requestTwiceColor();

            mService.requestRotationNew(2, 5);
        }else if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("zb1")){

            mService.requestTwiceColor();

            mService.requestRotationNew(2 , 5);
        }else if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("DAY6")){

            mService.requestDay6Rotation(5, 5, 2);
        }
    }

    public void onClickPacket(View view) {
        Log.e("MainActivity", "cmd > 패킷을 보내보자");
        Intent intent = new Intent(this, PacketTestActivity.class);
        startActivity(intent);
    }

    /**
     * The RGB buttons send the current slider values and speed, and only with a link.
     */
    public void onClickRGBSM1(View view) {
        if (isConnected == false) return;

        mService.requestE1(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM2(View view) {
        if (isConnected == false) return;

        mService.requestE2(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM3(View view) {
        if (isConnected == false) return;

        mService.requestE3(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM4(View view) {
        if (isConnected == false) return;

        mService.requestE4(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBON(View view) {
        if (isConnected == false) return;

        mService.requestE6(mRed, mGreen, mBlue, mSpeed);
    }

    /**
     * The View variants serve buttons and remote commands with no value and use mSpeed; the int
     * variants below take the speed parsed from a remote command.
     */
    public void doLedOff(View view) {
        if (isConnected == false) return;

        mService.requestLedOffNew();
    }

    public void doLedOn(View view) {
        if (isConnected == false) return;

        mService.requestLedOnNew();
    }

    public void doParty(View view) {
        if (isConnected == false) return;

        mService.requestPartyNew(mSpeed);
    }

    public void doPartyNew(int speed) {
        if (isConnected == false) return;

        mService.requestPartyNew(speed);
    }

    public void doTherapy(View view) {
        if (isConnected == false) return;

        mService.requestTherapyNew(mSpeed);
    }

    public void doTherapyNew(int speed) {
        if (isConnected == false) return;

        mService.requestTherapyNew(speed);
    }

    public void doTwoColor(View view) {
        if (isConnected == false) return;

        mService.requestTwoColorNew(mSpeed);
    }

    public void doTwoColorNew(int speed) {
        if (isConnected == false) return;

        mService.requestTwoColorNew(speed);
    }

    public void doCandle(View view) {
        if (isConnected == false) return;

        mService.requestCandleNew(mSpeed);
    }

    public void doCandleNew(int speed) {
        if (isConnected == false) return;

        mService.requestCandleNew(speed);
    }

    public void doRainbow(View view) {
        if (isConnected == false) return;

        mService.requestRainbowNew(mSpeed);
    }

    public void doRainbowNew(int speed) {
        if (isConnected == false) return;

        mService.requestRainbowNew(speed);
    }

    public void doRainbow1(View view) {
        if (isConnected == false) return;

        mService.requestRainbow1();
    }

    public void doRainbow2(View view) {
        if (isConnected == false) return;

        mService.requestRainbow2();
    }

    public void doRGB(View view) {
        if (isConnected == false) return;

        mService.requestRGB(mRed, mGreen, mBlue);
    }

    /**
     * Ends an app version check, then refreshes the menu and skins.
     */
    private void prcessRegistBLEandRefreshUI() {

        mIsDoingAppVersionCheck = false;

        registBLEService();

        refreshMainUI();
    }

    /**
     * Starts two network requests on each call and reloads the skin; onResume calls it too.
     */
    private void refreshMainUI() {

        updateLeftListView();
        downloadMainImage();
        downloadMemberSkinMetaData();
        refreshSkin();
    }

    /**
     * Opens this app's store page through a market URI.
     */
    private void goMarket() {
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        goMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(goMarket);
    }

    /**
     * Declining the update continues with the normal refresh.
     */
    private void showAppUpdateDialog() {
        // 다이얼로그 (업데이트)
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.kSTRING_ALERT_APP_UPDATE))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_APP_UPDATE_CONFIRM),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 마켓으로 이동
                                goMarket();
                            }
                        })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prcessRegistBLEandRefreshUI();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After the user confirms, picks the update screen by connected model: 1010 uses the V1 screen
     * and 1020 the V2 screen, both with factory initializing false. A LIGHT_STICK_NORDIC stick
     * first asks the user to press its button, then is switched to DFU mode and the DFU screen
     * opens 1 s later. Other models do nothing.
     */
    private void showFirmwareUpdateDialog(Object object) {

        FirmwareInfo info = (FirmwareInfo) object;

        final String name = info.name;
        final String path = info.path;

        mFirmwareFileName = info.name;
        mFirmwareFilePath = info.path;

        Logger.d("MainActivity", "call showFirmwareUpdateDialog1");

        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Logger.d("MainActivity", "call showFirmwareUpdateDialog2");

                // 1010 펌웨어 업데이트
                if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010) {

                    Intent intent = new Intent(MainActivity.this, FirmwareV1UpdateActivity.class);
                    intent.putExtra("FIRMWARE_FILE_NAME", name);
                    intent.putExtra("FIRMWARE_FILE_PATH", path);
                    intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                    intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                    intent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false);
                    startActivity(intent);

                }

                // 1020 펌웨어 업데이트
                else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020) {

                    Intent intent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                    intent.putExtra("FIRMWARE_FILE_NAME", name);
                    intent.putExtra("FIRMWARE_FILE_PATH", path);
                    intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                    intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                    intent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false);
                    startActivity(intent);
                }

                // LIGHT_STICK 펌웨어 업데이트
                else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {

                    showAlertView(getString(R.string.kSTRING_ALERT_FIRMWARE_PRESS_BUTTON), getString(R.string.kSTRING_ALERT_FIRMWARE_IF_NOT_PRESS_BUTTON), MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The device address is read before the mode switch request and handed
                            // on as an extra.
                            final String address = mService.getDevice().getAddress();

                            mService.requestChangeDfuMode("@dfu");

                            // give the device time to switch to DFU mode before starting the update
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            Intent intent = new Intent(MainActivity.this, DfuActivity.class);
                                            intent.putExtra("device", mService.getDevice());
                                            intent.putExtra("EXTRA_DEVICE_ADDRESS", address);
                                            intent.putExtra("EXTRA_DEVICE_NAME", name);
                                            intent.putExtra("EXTRA_FILE_TYPE", 0);
                                            intent.putExtra("EXTRA_FILE_PATH", path);
                                            // Looks at this activity's own launch intent, and
                                            // reuses the firmware path as the init file path.
                                            if (getIntent().hasExtra("EXTRA_INIT_FILE_PATH"))
                                                intent.putExtra("EXTRA_INIT_FILE_PATH", path);
                                            intent.putExtra("EXTRA_KEEP_BOND", false);
                                            intent.putExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);

                                            intent.putExtra("FIRMWARE_FILE_NAME", name);
                                            intent.putExtra("FIRMWARE_FILE_PATH", path);
                                            intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                                            intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                                            intent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false);
                                            startActivity(intent);
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    });


                }
            }
        });
    }

//----------------------------------------------------------------------------------------------------------------------

//----------------------------------------------------------------------------------------------------------------------

    private void showFirmwareInitializeUpdateDialog(Object fw_info) {
        // Same model dispatch for the factory reset firmware, with the initializing flag true; the
        // LIGHT_STICK_NORDIC model uses the V2 screen here instead of DFU. Declining does nothing.
        String name = ((FirmwareInfo)fw_info).name;
        String path = ((FirmwareInfo)fw_info).path;

        mFirmwareFileName = ((FirmwareInfo)fw_info).name;
        mFirmwareFilePath = ((FirmwareInfo)fw_info).path;

        Logger.d("MainActivity", "call showFirmwareUpdateDialog1");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_ALERT_FIRMWARE_INIT))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 1010 Firmware Update

                        if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010){
                            Intent pnpUpdateIntent = new Intent(MainActivity.this, FirmwareV1UpdateActivity.class);
                            pnpUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            pnpUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            pnpUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            pnpUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            pnpUpdateIntent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, true);
                            startActivity(pnpUpdateIntent);
                        }
                        else if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020){
                            // 1020 Firmware Update
                            Intent firmwareUpdateIntent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            firmwareUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            firmwareUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            firmwareUpdateIntent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, true);
                            startActivity(firmwareUpdateIntent);
                        }
                        else if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                            // Nordic Firmware Update
                            Intent firmwareUpdateIntent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            firmwareUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            firmwareUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            firmwareUpdateIntent.putExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, true);
                            startActivity(firmwareUpdateIntent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


//----------------------------------------------------------------------------------------------------------------------
    public void loadPlayingPage() {
        // Loads the playing page bundled in assets.
        String playing_html_url = "file:///android_asset/playing.html";
        mWebView.loadUrl(playing_html_url);
    }

    @Override
    public void callToJavaScript(String value) {
        // Calls the page's changeState with value as a single-quoted string argument.
        mWebView.loadUrl("javascript:changeState('"+value+"')");
    }

    /**
     * Handles commands from the page, in any case. enter-concert connects first when needed, with
     * both dialog answers starting the connect flow, and otherwise starts the IoT session and
     * shows the playing page. enter-test-concert does the same only while the poster record has
     * testMode set. exit-concert, exit-test-concert and goto-firstpage end the session and reload
     * the poster page.
     */
    @Override
    public void onCallFromJavaScript(String cmd) {
        Logger.d( "kang", cmd);
        if (cmd.equalsIgnoreCase("enter-concert")) {
            if ( !isConnected ) {
                if (GeneralHelper.from(this).getLastDevice() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 연결.
                                    checkPermission();
                                }
                            })
                            .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 연결.
                                    checkPermission();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    checkPermission();
                }
            }
            else
            {
                startAwsIot();
                loadPlayingPage();
            }
        }
        else if (cmd.equalsIgnoreCase("exit-concert")) {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (cmd.equalsIgnoreCase("enter-test-concert")) {
            APIClient.posterVersion(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("main_skin_version.json");

                        // every field is read so that a missing key fails the whole response
                        response.getString("updated");
                        response.getString("imagePath");
                        response.getString("name");
                        response.getString("html");
                        response.getString("url");
                        response.getBoolean("showType");
                        response.getString("version");
                        response.getString("title");
                        response.getString("subtitle");
                        response.getString("startdate");
                        response.getString("enddate");
                        boolean testMode = response.getBoolean("testMode");
                        response.getString("testStartDate");
                        response.getString("testEndDate");
                        try {
                            // testMode false: tells the user testing has ended and reloads the
                            // poster page on OK.
                            if (testMode == false)
                            {

                                showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TEST_END), MainActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.d("MainActivity", "confirm  test mode ended");
                                        String curLang = GeneralHelper.getInstance(mContext).getLanguage();
                                        String url = APIClient.getPosterUrl() + "?lang="+curLang;
                                        mWebView.loadUrl(url);
                                    }
                                });

                            } else {
                                if ( !isConnected ) {
                                    if (GeneralHelper.from(MainActivity.this).getLastDevice() != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                                        builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // 연결.
                                                        checkPermission();
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // 연결.
                                                        checkPermission();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else
                                    {
                                        MainActivity.this.checkPermission();
                                    }
                                }
                                else
                                {
                                    startAwsIot();
                                    loadPlayingPage();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if(mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
        else if (cmd.equalsIgnoreCase("exit-test-concert")) {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (cmd.equalsIgnoreCase("goto-firstpage")) {
            disconnectAwsIotAndGoFirstPage();
        }
    }


    /**
     * Reads the asset line by line and joins the lines with no separator, so line breaks are
     * dropped; returns null on an I/O error.
     */
    private String getPlayingHtmlSourceFromAsset() {
        StringBuilder buf = new StringBuilder();

        InputStream json = null;
        try {
            json = getAssets().open("playing.html");
            if (json != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(json));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
                return buf.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadHtmlPage() {
        String playing_html_content = getPlayingHtmlSourceFromAsset();
        if (playing_html_content != null) {
            // The asset base URL lets relative links in the page resolve to bundled assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", playing_html_content, "text/html", "UTF-8", null);
        } else {
            Toast.makeText(MainActivity.this, "html이 없습니다", Toast.LENGTH_LONG).show();
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public static Boolean getWhatKindOfNetwork(Context context) {
        // True when an active network exists and is connected; this local isConnected hides the
        // field of the same name.
        Boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
            isConnected = true;

        return isConnected;
    }

//----------------------------------------------------------------------------------------------------------------------
    private void startAwsIot() {
        // Needs a network. Any earlier session is closed first, which also reloads the poster
        // page, then a new handler starts whose callback turns each message into light stick
        // requests.
        if (!getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }

        disconnectAwsIot();

        iot_handler = new AWSIOTHandler(new AWSIOTEventCallback() {
            @Override
            public void onEvent(String cmd) {
                Logger.d("MainActivity", " AWS : " + cmd);

                // Until the firmware reply sets isConnectedFully, every message only shows the
                // disconnected toast.
                if ( !isConnectedFully )
                {
                    if(mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(MainActivity.this,  getString(R.string.kSTRING_CONTROL_DISCONNECTED), Toast.LENGTH_SHORT);
                    mToast.show();
                }
                else
                {
                    // Fields are split on ":". split drops trailing empty strings, so "color:"
                    // becomes one field and matches no command, while "a::b" keeps its empty
                    // middle field and is rejected below.
                    String arr[] = cmd.split(":");

                    // reject messages with an empty field
                    for( int inx = 0; arr.length > inx; inx ++) {
                        if ( arr[inx].length() == 0) {
                            Logger.d("MainActivity", "aws > 잘못된 메시지가 수신되었습니다.");
                            return;
                        }
                    }

                    // single-word commands
                    if ( arr.length == 1 )
                    {
                        // One field: a fixed mode name, in any case, after the page is told "turn
                        // on" or "turn off". An unknown name does nothing.
                        if ( cmd.equalsIgnoreCase("turn on")) {
                            callToJavaScript("turn on");
                            doLedOn(null);
                        }
                        else if ( cmd.equalsIgnoreCase("turn off")) {
                            callToJavaScript("turn off");
                            doLedOff(null);
                        }
                        else if ( cmd.equalsIgnoreCase("party")) {
                            callToJavaScript("turn on");
                            doParty(null);
                        }
                        else if ( cmd.equalsIgnoreCase("twocolor")) {
                            callToJavaScript("turn on");
                            doTwoColor(null);
                        }
                        else if ( cmd.equalsIgnoreCase("candle")) {
                            callToJavaScript("turn on");
                            doCandle(null);
                        }
                        else if ( cmd.equalsIgnoreCase("colory")) {
                            callToJavaScript("turn on");
                            doTherapy(null);
                        }
                        else if ( cmd.equalsIgnoreCase("rainbow")) {
                            callToJavaScript("turn on");
                            doRainbow(null);
                        }
                    }
                    else if ( arr.length == 2 )
                    {
                        // Two fields, name:value. The page is told "turn on" before the name is
                        // checked, so even an unknown name updates it. Integer.parseInt throws
                        // NumberFormatException for a non-numeric value, before any request is
                        // sent.
                        callToJavaScript("turn on");
                        // color change
                        if ( arr[0].equalsIgnoreCase("color")) {
                            mService.requestColor(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("bright")) {
                            mService.requestBrightnessNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("party")) {
                            callToJavaScript("turn on");
                            doPartyNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("colory")) {
                            callToJavaScript("turn on");
                            doTherapyNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("candle")) {
                            callToJavaScript("turn on");
                            doCandleNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("twocolor")) {
                            callToJavaScript("turn on");
                            doTwoColorNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("rainbow")) {
                            callToJavaScript("turn on");
                            doRainbowNew(Integer.parseInt(arr[1]));
                        }

                    }
                    else if ( arr.length == 4 )
                    {
                        // Four fields: rgb:r:g:b sends E6 with speed 1.
                        callToJavaScript("turn on");
                        if ( arr[0].equalsIgnoreCase("rgb")) {
                            int r_value = Integer.parseInt(arr[1]);
                            int g_value = Integer.parseInt(arr[2]);
                            int b_value = Integer.parseInt(arr[3]);

                            mService.requestE6(r_value, g_value, b_value, 1);
                        }
                    }
                    else if ( arr.length == 6 )
                    {
                        // Six fields: t picks E1 to E4 for 1 to 4, any other t sends E6. Example:
                        // rgbsm:255:0:0:10:2 sends E2 with red 255 and speed 10. Three, five or
                        // more than six fields are ignored.
                        callToJavaScript("turn on");

                        // rgbsm:r:g:b:s:t
                        if ( arr[0].equalsIgnoreCase("rgbsm")) {
                            int r = Integer.parseInt(arr[1]);
                            int g = Integer.parseInt(arr[2]);
                            int b = Integer.parseInt(arr[3]);
                            int s = Integer.parseInt(arr[4]);
                            int t = Integer.parseInt(arr[5]);

                            if ( t == 1 ) {
                                mService.requestE1(r, g, b, s);
                            }
                            else if ( t == 2 ) {
                                mService.requestE2(r, g, b, s);
                            }
                            else if ( t == 3 ) {
                                mService.requestE3(r, g, b, s);
                            }
                            else if ( t == 4 ) {
                                mService.requestE4(r, g, b, s);
                            }
                            else {
                                mService.requestE6(r, g, b, s);
                            }
                        }

                    }
                }
            }
        });
        iot_handler.startIoT(this);
    }

//----------------------------------------------------------------------------------------------------------------------
    public void disconnectAwsIot() {
        // Closes the MQTT session if there is one and returns the web view to the poster page in
        // the app language.
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if ( mWebView != null) {
            String curLang = GeneralHelper.getInstance(mContext).getLanguage();
            String url = APIClient.getPosterUrl() + "?lang="+curLang;
            mWebView.loadUrl(url);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public void disconnectAwsIotAndGoFirstPage() {
        // Same steps as disconnectAwsIot.
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if ( mWebView != null) {
            String curLang = GeneralHelper.getInstance(mContext).getLanguage();
            String url = APIClient.getPosterUrl() + "?lang="+curLang;
            mWebView.loadUrl(url);
        }
    }

    /**
     * Entry point for replies from the BLE service. Connection changes go to
     * onConnectionStateHasChanged; the light stick replies below carry raw bytes in msg.obj and
     * drive the battery, firmware, control data and authentication chains. Many other cases only
     * append a description to sb.
     */
    @Override
    protected void handleMessageFromService(Message msg) {
        StringBuilder sb = new StringBuilder("Handle a message from BLE service: ");
        Log.e("MainActivity", "msg.what : "+Integer.toHexString(msg.what));
        switch (msg.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                this.onConnectionStateHasChanged((Integer) msg.obj);
                break;

            case MessageType.LIGHTSTICK_1010_SUPPORT:
                Logger.d("", "LIGHT STICK 1010 SUPPORTED");
                break;

            case MessageType.LIGHTSTICK_1020_SUPPORT:
                Logger.d("", "LIGHT STICK 1020 SUPPORTED");
                break;

            case MessageType.LIGHTSTICK_BAND_SUPPORT:
                Logger.d("", "LIGHT STICK BAND SUPPORTED");
                break;

            case MessageType.GAIA_SUPPORT:
                boolean gaia = (Integer) msg.obj == Support.SUPPORTED;
                sb.append("GAIA_SUPPORT: ").append(gaia);
                break;

            case MessageType.UPGRADE_SUPPORT:
                boolean upgradeSuppot = (Integer) msg.obj == Support.SUPPORTED;
                sb.append("UPGRADE_SUPPORT: ").append(upgradeSuppot);
                break;

            case MessageType.UPGRADE_FINISHED:
                sb.append("UPGRADE_FINISHED");
                break;

            case MessageType.UPGRADE_UPLOAD_PROGRESS:
                UploadProgress uploadProgres = (UploadProgress) msg.obj;
                sb.append("UPGRADE_UPLOAD_PROGRESS");
                break;

            case MessageType.UPGRADE_ERROR:
                final UpgradeError error = (UpgradeError) msg.obj;
                sb.append("UPGRADE_ERROR");
                break;

            case MessageType.UPGRADE_REQUEST_CONFIRMATION:
                final int type = (int) msg.obj;
                sb.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
                break;

            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                final int bondState = (int) msg.obj;
                sb.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case MessageType.TRANSFER_FAILED:
                sb.append("TRANSFER_FAILED");
                break;

            case MessageType.RWCP_SUPPORTED:
                // msg.obj must be a Boolean for RWCP_SUPPORTED, RWCP_ENABLED and MTU_SUPPORTED.
                final boolean isRwcpSupport = (boolean) msg.obj;
                sb.append("RWCP_SUPPORTED: ").append(isRwcpSupport);
                break;

            case MessageType.RWCP_ENABLED:
                final boolean isRwcpActivate = (boolean) msg.obj;
                sb.append("RWCP_ENABLED: ").append(isRwcpActivate);
                break;

            case MessageType.MTU_SUPPORTED:
                final boolean isMTUSupport = (boolean) msg.obj;
                sb.append("MTU_SUPPORTED: ").append(isMTUSupport);
                break;

            case MessageType.MTU_UPDATED:
                final int mtu = (int) msg.obj;
                sb.append("MTU_UPDATED: size=").append(mtu);
                break;

            case MessageType.UPGRADE_STEP_HAS_CHANGED:
                final int resumePoint = (int) msg.obj;
                sb.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(resumePoint));
                break;

            case MessageType.LightStickControlCommand_Firmware21:
            case MessageType.LightStickControlCommand_FirmwareB7:
                break;

            case MessageType.LightStickControlCommand_TurnOnColorForPinCode15:
            case MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5:
                Logger.d("MainActivity", "recv A5");
                break;


            case MessageType.LightStickControlCommand_GetSeatC3:
                Logger.d("MainActivity", "recv get seat");
                break;
            case MessageType.LightStickControlCommand_PincodeAD:
                Logger.d("MainActivity", "recv AD");
                break;
            // Authentication reply to checkActivation, compared through the value checkActivation
            // stored.
            case 0xFFA0:
                Logger.d("MainActivity", "recv A0");
                byte[] bMsgA0 = (byte[]) msg.obj;
                if (bMsgA0 == null) {
                    return;
                }

                StringBuilder sA0 = new StringBuilder(bMsgA0.length);
                // Each byte becomes two upper-case hex digits and a space; a negative byte prints
                // unsigned, so -1 gives "FF".
                for (byte temp : bMsgA0) {
                    sA0.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > A0 문자열 : "+ sA0);


                int deviceNum = GeneralHelper.getInstance(this).getActivationDeviceSetting();
                // Byte 8 is compared as a signed byte with the stored value, which checkActivation
                // also cast to a signed byte, so a stored -56 matches a reply byte 0xC8. Success
                // and failure both lead to the seat check, failure only after an error dialog.
                if (deviceNum == bMsgA0[8]) {
                    Log.e("MainActivity", "Main > 인증성공 :"+ deviceNum + "," + bMsgA0[8]);
                    checkSeatAndControlInfo();
                } else {
                    Log.e("MainActivity", "Main > 인증실패 :"+ deviceNum + "," + bMsgA0[8]);
                    AlertDialogHelper.showAlertDialog(this, getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_AUTH_FAIL_H555), getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSeatAndControlInfo();
                        }
                    });
                }
                break;
            // battery level reply
            case MessageType.LightStickControlCommand_Battery16:
            case MessageType.LightStickControlCommand_Battery_Response17:
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:
                // The four battery replies share this code. The hex pair at index 3 of the dump,
                // byte 3, is the raw level; GeneralHelper turns it into a percent, with a separate
                // conversion for the LIGHT_STICK_NORDIC model.
                Logger.d("MainActivity", "mainactivity > recv B2");
                byte[] bMsgb2 = (byte[]) msg.obj;
                if (bMsgb2 == null) {
                    return;
                }
                StringBuilder sb2 = new StringBuilder(bMsgb2.length);
                for (byte temp : bMsgb2) {
                    sb2.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "B2 문자열 : "+ sb2);
                String b2result = new String(sb2);
                // split drops the trailing empty string after the final space, so ss has exactly
                // one entry per byte.
                String[] ss = b2result.split(" ");
                int batteryStateInt  =  Integer.parseInt(ss[3], 16);
                int percent;
                if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                    percent = GeneralHelper.getInstance(MainActivity.this).getNordicPercentValue(batteryStateInt);
                }else{
                    percent =  GeneralHelper.getInstance(MainActivity.this).getPercentValue(batteryStateInt);
                }
                // Protocol check: no alert, only the firmware version request 500 ms later, which
                // carries setup on.
                if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol)) {
                    addGetFirmwareVersion();
                    break;
                } else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu)) {
                    findViewById(R.id.downloadView).setVisibility(View.GONE);
                    // LIGHT_STICK_NORDIC menu check: above 60 up to 100 is high, above 30 up to 60
                    // middle, anything else, values above 100 included, low. Other models show the
                    // percent in the title.
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        if (60 < percent && percent <= 100) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_HIGH),MainActivity.this);
                        } else if(30 < percent && 60 >= percent){
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_MIDDLE),MainActivity.this);
                        } else {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_LOW),MainActivity.this);
                        }
                    }else{
                        showAlertView(getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + percent + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX), getString(R.string.kSTRING_ALERT_BATTERY_INFO),MainActivity.this);
                    }
                }else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Place)) {
                    Logger.d("MainActivity", "BatteryCheckType_Menu_Place 호출 :" + percent);
                    // The place and firmware checks go on only for the LIGHT_STICK_NORDIC model:
                    // at or below BATTERY_LOW_VALUE a warning comes first and OK continues anyway.
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        if (percent <= Constants.BATTERY_LOW_VALUE) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_WARNING), MainActivity.this, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    doPlace();
                                }
                            });
                        } else {
                            doPlace();
                        }
                    }else{
                        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), "only support nordic", MainActivity.this);
                    }
                }else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Firmware)) {
                    Logger.d("MainActivity", "BatteryCheckType_Menu_Firmware 호출 :" + percent);
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        if (percent <= Constants.BATTERY_LOW_VALUE) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_WARNING), MainActivity.this, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    doFirmware(null);
                                }
                            });
                        } else {
                            doFirmware(null);
                        }
                    }else{
                        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), "only support nordic", MainActivity.this);
                    }
                }
                break;

            // firmware version reply
            case MessageType.LightStickControlCommand_Firmware18:
            case MessageType.LightStickControlCommand_FirmwareB4:
                Logger.d("MainActivity", "recv B4");
                byte[] bMsgb4 = (byte[]) msg.obj;
                if (bMsgb4 == null) {
                    return;
                }
                StringBuilder sb4 = new StringBuilder(bMsgb4.length);
                for (byte temp : bMsgb4) {
                    sb4.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "B4 문자열 : " + sb4);

                String setFirmVersionB4 = new String(sb4);
                String[] temps = setFirmVersionB4.split(" ");
                // The major version is the low hex digit of byte 3, the minor version all of byte
                // 4 in decimal. Example: bytes 3 and 4 of 0x21 and 0x0A give "1.10".
                int majorVersion = Integer.parseInt(String.valueOf(temps[3].charAt(1)).trim(), 16);
                int minorVersionZip = Integer.parseInt(String.valueOf(temps[4].charAt(0)), 16);
                int minorVersionUnzip = Integer.parseInt(String.valueOf(temps[4].charAt(1)), 16);
                int minorVersion = minorVersionZip * 16 + minorVersionUnzip;
                mFirmwareVersion = majorVersion + "." + minorVersion;

                // Only this reply sets isConnectedFully, which lets remote IoT commands through,
                // and it starts the version and seat checks.
                isConnectedFully = true;
                GeneralHelper.getInstance(MainActivity.this).setDeviceFirmwareVersion(mFirmwareVersion);
                ConnectionManager.getInstance().setConnectionState(4L);
                doBackgroundVersionCheck();
                break;
            case MessageType.LightStickControlCommand_SetControlC5:
                Logger.d("MainActivity", "recv C5");
                byte[] bMsgc5 = (byte[]) msg.obj;
                if (bMsgc5 == null) {
                    return;
                }

                StringBuilder sc5 = new StringBuilder(bMsgc5.length);
                for (byte temp : bMsgc5) {
                    sc5.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C5 문자열 : " + sc5);

                String data_c5 = new String(sc5);
                String[] c5results = data_c5.split(" ");

                StringBuffer sbc5 = new StringBuffer();
                // Bytes 4 through the second-to-last become comma-separated decimals that replace
                // mInteractiveData. Example: an 8-byte reply whose bytes 4 to 7 are 0x0A 0xFF 0x03
                // 0x5C gives "10,255,3"; the last byte is left out and no trailing comma is
                // written.
                for (int i = 4; c5results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c5results[i]), 16);
                    sbc5.append(temp);
                    if ((c5results.length - 2) > i) {
                        sbc5.append(",");
                    }
                }

                mInteractiveData = sbc5.toString();

                // Continues to C7 only while a seat reset flow is running.
                if (mC5state == C5_STATE_NEW_JSON_SEAT || mC5state == C5_STATE_DATE_CHECK) {
                    setControlDataZeroC7();
                }

                break;
            case MessageType.LightStickControlCommand_GetControlC6:

                Logger.d("MainActivity", "recv C6");
                byte[] bMsgc6 = (byte[]) msg.obj;
                if (bMsgc6 == null) {
                    return;
                }

                StringBuilder sc6 = new StringBuilder(bMsgc6.length);
                for (byte temp : bMsgc6) {
                    sc6.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C6 문자열 : " + sc6);

                String data_c6 = new String(sc6);
                String[] c6results = data_c6.split(" ");

                StringBuffer sbc6 = new StringBuffer();
                // C6 starts a fresh read: its bytes replace mInteractiveData by the same rule as
                // C5, then C8 is requested.
                for (int i = 4; c6results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c6results[i]), 16);
                    sbc6.append(temp);
                    if ((c6results.length - 2) > i) {
                        sbc6.append(",");
                    }
                }
                mInteractiveData = sbc6.toString();

                Logger.d("data_c6", mInteractiveData + "");

                getControlDataC8();

                break;
            // C7 appends its bytes after a comma and, while a reset flow runs, leads to C9.
            case MessageType.LightStickControlCommand_SetControlC7:
                Logger.d("MainActivity", "recv C7");
                byte[] bMsgc7 = (byte[]) msg.obj;
                if (bMsgc7 == null) {
                    return;
                }

                StringBuilder sc7 = new StringBuilder(bMsgc7.length);
                for (byte temp : bMsgc7) {
                    sc7.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C7 문자열 : " + sc7);

                String data_c7 = new String(sc7);
                String[] c7results = data_c7.split(" ");

                StringBuffer sbc7 = new StringBuffer();
                for (int i = 4; c7results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c7results[i]), 16);
                    sbc7.append(temp);
                    if ((c7results.length - 2) > i) {
                        sbc7.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc7.toString();

                Logger.d("MainActivity", "data_c7" + bMsgc7);

                if (mC5state == C5_STATE_NEW_JSON_SEAT || mC5state == C5_STATE_DATE_CHECK) {
                    setControlDataZeroC9();
                }

                break;
            // C8 appends its bytes after a comma and asks for CA.
            case MessageType.LightStickControlCommand_GetControlC8:
                Logger.d("MainActivity", "recv C8");
                byte[] bMsgc8 = (byte[]) msg.obj;
                if (bMsgc8 == null) {
                    return;
                }

                StringBuilder sc8 = new StringBuilder(bMsgc8.length);
                for (byte temp : bMsgc8) {
                    sc8.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C8 문자열 : "+ sc8);

                String data_c8 = new String(sc8);
                String[] c8results = data_c8.split(" ");

                StringBuffer sbc8 = new StringBuffer();
                for (int i = 4; c8results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c8results[i]), 16);
                    sbc8.append(temp);
                    if ((c8results.length - 2) > i) {
                        sbc8.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc8.toString();
                Logger.d("MainActivity", "data_c8" + bMsgc8);

                getControlDataCA();

                break;
            // C9 ends the reset chain: it appends, hides the overlay, replaces the stored
            // ConcertAllData with an empty one, shows the success dialog for the current state and
            // sets mC5state back to NONE.
            case MessageType.LightStickControlCommand_SetControlC9:
                Logger.d("MainActivity", "recv C9");
                byte[] bMsgc9 = (byte[]) msg.obj;
                if (bMsgc9 == null) {
                    return;
                }

                StringBuilder sc9 = new StringBuilder(bMsgc9.length);
                for (byte temp : bMsgc9) {
                    sc9.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C9 문자열 : "+ sc9);

                String data_c9 = new String(sc9);
                String[] c9results = data_c9.split(" ");

                StringBuffer sbc9 = new StringBuffer();
                for (int i = 4; c9results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c9results[i]), 16);
                    sbc9.append(temp);
                    if ((c9results.length - 2) > i) {
                        sbc9.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc9.toString();

                findViewById(R.id.downloadView).setVisibility(View.GONE);
                String c9result = c9results[0];

                StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();
                GeneralHelper.getInstance(MainActivity.this).setConcertAllData(concertAllData);
                if(mC5state == C5_STATE_DATE_CHECK) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_SUCCESS)).setCancelable(
                            false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    checkFinished();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                if(mC5state == C5_STATE_NEW_JSON_SEAT) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)).setCancelable(
                            false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    checkFinished();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                mC5state = C5_STATE_NONE;
                break;
            // CA ends the read chain. The overlay hides even for a null payload. After appending,
            // the full string is saved as the device control setting that checkSeatAndControlInfo
            // splits, and authentication or the seat check follows.
            case MessageType.LightStickControlCommand_GetControlCA: {
                findViewById(R.id.downloadView).setVisibility(View.GONE);
                byte[] bMsgca = (byte[]) msg.obj;
                if (bMsgca == null) {
                    return;
                }

                Logger.d("MainActivity", "연출번호 CA요청 성공: "+ bMsgca.toString());

                StringBuilder sca = new StringBuilder(bMsgca.length);
                for (byte temp : bMsgca) {
                    sca.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > CA 문자열 : "+ sca);

                String data_ca = new String(sca);
                String[] caresults = data_ca.split(" ");

                StringBuffer sbca = new StringBuffer();
                for (int i = 4; caresults.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(caresults[i]), 16);
                    sbca.append(temp);
                    if ((caresults.length - 2) > i) {
                        sbca.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbca.toString();

                GeneralHelper helper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData storedConcertData = helper.getConcertAllData();
                helper.saveControlStringDeviceSetting(mInteractiveData);
                Logger.d("MainActivity", "ACTION_REQUEST_INTERACTIVE_DATA mInteractiveData = " + mInteractiveData);

                Logger.d("MainActivity", "ACTION_REQUEST_INTERACTIVE_DATA mConcertAllData.getControlData() = " + storedConcertData.getControlData());

                if (helper.getActivationCheck()) {
                    checkActivation();
                } else {
                    checkSeatAndControlInfo();
                }
            }
            return;

            default:
                sb.append("UNKNOWN MESSAGE: ").append(msg);
                break;
        }
    }

	/**
	 * Decides how to treat the seat stored on the device. With a network and a seat.json, the
	 * concert needs a date of today or later, at least one zone and zone control, unless the check
	 * came from a menu; a failure stops here, with an alert only for menu actions. Without a
	 * network or the file those checks are skipped. Then the control string needs more than 32
	 * fields, and field 31 tells whether the app or a booth stored the seat.
	 */
	private void checkSeatAndControlInfo() {

		if (GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
			JSONObject json = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");
			if (json != null) {
				ArrayList<String> mArraylistConcertDate;

				ConcertJsonParser concertJsonParser = new ConcertJsonParser();
				try {
					concertJsonParser.parse(json);

					mArraylistConcertDate = new ArrayList<>();

					//공연 정보 체크
					ConcertJsonParser.ConcertDateData concertDate = concertJsonParser.getDate(json);

					LocalDate now = LocalDate.now();

					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");

					// Keys use "-" and become "." to match yyyy.MM.dd; a date equal to today still
					// counts as valid.
					for (String date : concertDate.date.keySet()) {
						String key = date;
						key = key.replace("-", ".");

						LocalDate concertDay = LocalDate.parse(key, formatter);

						if (!concertDay.isBefore(now)) {

							mArraylistConcertDate.add(key);
						}
					}
					if (mArraylistConcertDate.size() > 0) { // 아직 유효한 데이터라고 판단하자!
						//구역 정보 체크
						ConcertJsonParser.SectionZoneData concertSectionZone = concertJsonParser.concertSectionZoneParser(json);

						ArrayList<String> mArraylistZone = new ArrayList<>();

						for (String number : concertSectionZone.zoneIndex.keySet()) {
							mArraylistZone.add(number);
						}

						if (mArraylistZone.size() == 0) { //구역상태 체크
							//1. 정보 없음 (좌석 입력 없음)
							//2. 공연정보 없음 (구역, 열, 좌석 )

							if (fromMenu == true) {
								showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
							}
							return;
						}
					} else { //공연유효성 체크
						if (fromMenu == true) {
							showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
						}
						return;
					}

				} catch (Exception e) {
					//3. JSON 파싱 오류 (좌석 입력 없음)
					Log.e("MainActivity",e.toString());
					if (fromMenu == true) {
						showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_ERROR_DATA_PARSING_E506), this);
					}
					return;
				}

				// 콘트롤 정보확인
				Boolean bZoneControl = false;
				try {
					bZoneControl = concertJsonParser.getZoneControl(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Zone control off ends an automatic check here; a menu action goes on.
				if (bZoneControl == true || fromMenu == true) {//메뉴눌러서 타서 온 구역은 구역컨트롤이 안되더라도 통과 하여야 한다!


				} else {//공연 있는데... 구역 컨트롤이 안되니 뭐 할것임? 일단 리턴!
					return;
				}
			}
		}

		Logger.d("MainActivity", "컨트롤 정보 : " + mInteractiveData);

		// The string saved by the CA reply, split on commas into one decimal byte per field.
		String[] deviceControlcomponents = GeneralHelper.getInstance(this).controlStringDeviceSetting().split(",");

		//1. 컨트롤 인덱스 값을 우선 확인한다(31번째 인덱스) 기본값 255 또는 99
		if (deviceControlcomponents != null && deviceControlcomponents.length > 32) {
			String controlIndex = deviceControlcomponents[31];

			// Field 31 of "99", "255" or "0" means the app stored the seat; any other value means
			// a booth did. Fewer than 33 fields show H556 instead.
			if (controlIndex.equalsIgnoreCase("99") || controlIndex.equalsIgnoreCase("255") || controlIndex.equalsIgnoreCase("0")) {
				//undefined 이거나 APP 에서 입력한 경우 입니다.
				Logger.d("MainActivity", controlIndex + " 앱에서 입력된 경우임.");

				checkAppInputSeat(deviceControlcomponents, false);

			} else {
				//부스에서 가져온 경우입니다.
				Logger.d("MainActivity", controlIndex + " 부스에서 입력된 경우임.");
				checkAppInputSeat(deviceControlcomponents, true);

			}
		} else {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DEVICE_CONTROL_FAIL_H556), this);
		}

	}


	/**
	 * Asks whether the seat was entered at a booth today. Yes offers re-registering, which runs
	 * the app seat check with fromBooth true. No runs that check at once for menu actions, or
	 * after one more confirmation otherwise.
	 */
	private void checkBoothInputSeat(final String[] deviceControlcomponents) {
//부스 입력인 경우
		showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H508), this, getResources().getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
				@Override
		public void onClick(DialogInterface dialog, int which) {
			Logger.d("MainActivity", "오늘 입력");

			showNotNeedInputTicket(deviceControlcomponents);

		}
	}, getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
			@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.d("MainActivity", "오늘 입력 받은 경우가 아니므로 티켓 입력으로 고고");

			if (fromMenu){
				//항목을 통해서 온 경우는 Y/N 중 N (입력함)을 누른 경우이다.

				checkAppInputSeat(deviceControlcomponents, true);
			} else {
				showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H514), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
						@Override
				public void onClick(DialogInterface dialog, int which) {
					checkAppInputSeat(deviceControlcomponents, true);
				}
			}, getString(R.string.kSTRING_ALERT_FIRMWARE_LATER), null);
			}


		}
		});

	}

	/**
	 * OK re-runs the seat check with fromBooth true; No does nothing.
	 */
	private void showNotNeedInputTicket(final String[] deviceControlcomponents){

		showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H513), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {

					Logger.d("MainActivity", "부스입력 이지만 사용자가 재등록을 하고자 함.");

					{
						//A. 다시 공연 정보를 등록하는 케이스 (원하지는 않을 것임)
						checkAppInputSeat(deviceControlcomponents, true);
					}

				}
			}, getString(R.string.kSTRING_ALERT_NO), null);
	}


	/**
	 * Matches the seat stored on the device against seat.json. fromBooth picks the field
	 * positions: 23 to 27 for booth data, 33 to 37 for app data. Each failure shows a numbered
	 * notice, opens the place screen for menu actions, or asks before opening it.
	 */
	private void checkAppInputSeat(final String[] deviceControlcomponents, boolean fromBooth){

		ArrayList<String> mArraylistConcertDate = new ArrayList<>();
		ArrayList<String> mArraylistConcertSection = new ArrayList<>();

		GeneralHelper helper = GeneralHelper.from(this);

		JSONObject json = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");

		// Test area 0, no seat file, no dates or a JSON error show H501 with "(1)", "(2)", "(3)"
		// or "(4)".
		if (GeneralHelper.getInstance(this).getTestAreaNumber() == 0) {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(1)", this);
			return;
		}

		if (json == null) {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(2)", this);
			return;
		} else {
			try {
				ConcertJsonParser concertJsonParser = new ConcertJsonParser();

				ConcertJsonParser.ConcertInfoData concertInfo = concertJsonParser.parse(json);

				//공연 날짜
				ConcertJsonParser.ConcertDateData concertDateData = concertJsonParser.getDate(json);

				for (String date : concertDateData.date.keySet()) {

					// "-" separators become "." to match the yyyy.MM.dd pattern, as in checkSeatAndControlInfo.
					mArraylistConcertDate.add(date.replace("-", "."));
				}

				if (mArraylistConcertDate.size() < 1) {

					showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(3)", this);

					return;
				}

				Logger.d("MainActivity", mArraylistConcertDate.toString());

				//구역 정보 체크
				ConcertJsonParser.SectionZoneData concertSectionZone = concertJsonParser.concertSectionZoneParser(json);

				for (String number : concertSectionZone.zoneIndex.keySet()) {
					mArraylistConcertSection.add(number);
				}

				if (mArraylistConcertSection.size() > 0) {
					// Zones exist and field 32 equal to the concert number means the device holds
					// a seat for this concert.
					int iInput = Integer.parseInt(concertJsonParser.getConcertNum(json));

					//이전에 입력한 정보인 경우에는 이전 자료를 가져오면 되나?
					if (iInput == Integer.parseInt(deviceControlcomponents[32])) {

						//모든 값이 255 인경우
						boolean bEverythinsIsFF = allElementsEqualTo(deviceControlcomponents, "255");
						//0 0 0 0 0 0 인경우
						boolean bEverythinsIs0 = allElementsEqualTo(deviceControlcomponents, "0");

						// Every field "255", or every field "0", is treated as a device that never
						// stored a seat, so a seat is asked for.
						if (bEverythinsIsFF || bEverythinsIs0) {

							Logger.d("MainActivity", "최초 응원봉 기본값인 255 || 0 으로 들어가 있다.");

							Logger.d("MainActivity", "좌석 입력 요청");

							if (fromMenu == true){
								//항목을 통해서 온 경우는 바로 매뉴로 이동하자
								openPlaceActivity("");

							} else {
								showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H510), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										openPlaceActivity("");

									}
								}, getString(R.string.kSTRING_ALERT_NO), null);
							}

						} else {
							//이전 좌석 정보를 가져오자.

							//현재 날짜 정보 가져오기.
							try {
								// The date index is 1-based into the date list in key order: 1
								// picks the first date.
								int nSelect = Integer.parseInt(fromBooth ? deviceControlcomponents[23] : deviceControlcomponents[33]); //공연 날짜 인덱스
								DateTimeFormatter formatter;
								String concertDay = mArraylistConcertDate.get(nSelect - 1);
								String concertDayLast = mArraylistConcertDate.get(mArraylistConcertDate.size() - 1); //(공연 마지막 날짜)
								Logger.d("MainActivity", concertDay + " ," + concertDayLast);

								formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");
								LocalDate concertDate = LocalDate.parse(concertDay, formatter);
								LocalDate concertDateLast = LocalDate.parse(concertDayLast, formatter);
								LocalDate currentDate = LocalDate.now();

								// Concert day already past: if the last date is past too, only a
								// menu action gets H102; otherwise a new seat is asked for.
								if (concertDate.compareTo(currentDate) < 0) {
									//4-1. 날짜가 이전 날짜인 경우--정보 등록 되었고
									System.out.println("selectedDate is before today");
									if (concertDateLast.compareTo(currentDate) < 0) { //마지막 날짜조차 지난상황

										if (fromMenu == true){
											showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H102), this);
										} else {
											Logger.d("MainActivity", "콘서트 마지막 날짜가 오늘보다 이전 이므로 아무것도 하지 않음");
										}


									} else {

										if (fromMenu == true){
											openPlaceActivity("");

										} else {
											showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H509), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													openPlaceActivity("");

												}
											}, getString(R.string.kSTRING_ALERT_NO), null);
										}
									}
								} else {
//4-2. 날짜가 오늘이거나 오늘 이후인 경우
									int nRow_index_temp = Integer.parseInt(deviceControlcomponents[26]); //좌석구성번호

									// Booth seat group 30 is read as 0.
									if(nRow_index_temp == 30){ //부스 값이 30인경우 즉 부스입력 최초인 경우.
										nRow_index_temp = 0;
									}

									int nRegion_index = Integer.parseInt(fromBooth ? deviceControlcomponents[24] : deviceControlcomponents[34]); // region
									int nRow_index = Integer.parseInt(fromBooth ? deviceControlcomponents[25] : deviceControlcomponents[35]); // row
									// The seat number is group times 100 plus seat. App fields 34
									// to 37 of 3, 7, 2, 15 give region 3, row 7, seat 215; booth
									// fields 24 to 27 of 3, 7, 30, 15 give seat 15.
									int nInput_seat = (fromBooth ? nRow_index_temp : Integer.parseInt(deviceControlcomponents[36])) * 100;
									int nSeat = Integer.parseInt(fromBooth ? deviceControlcomponents[27] : deviceControlcomponents[37]); // seat
									nInput_seat = nInput_seat + nSeat;

									// A zero region, row or seat, or a seat above 99, counts as
									// invalid and a new seat is asked for.
									if ((nRegion_index == 0) || (nRow_index == 0) || (nSeat == 0) || (nSeat > 99)) {

										Logger.d("MainActivity", "구역: " + nRegion_index + " , 열: " + nRow_index + " , 좌석2: " + nSeat);
										Logger.d("MainActivity", "좌석 정보에 0 또는 잘못된 값이 들어가면 안된다!");

										if (fromMenu == true){
											openPlaceActivity("");
										} else {
											showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H511), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													openPlaceActivity("");

												}
											}, getString(R.string.kSTRING_ALERT_NO), null);
										}

									} else {

										Logger.d("MainActivity", "구역: " + nRegion_index + " , 열: " + nRow_index + " , 좌석: " + nInput_seat);
										String sSeatInfo = null;
										try {
											sSeatInfo = concertJsonParser.concertSeatControlParser(json, nRegion_index, nRow_index, nInput_seat);
											// No server entry for this seat shows H502 and asks
											// for a new one.
											if (sSeatInfo == null) {//1. 부스에서 입력한 값이 혹시 잘못될 값 즉 서버와 매핑이 안되는 경우인 경우 이때는 공연정보로 보내야 하는데...

												if (fromMenu == true){
													openPlaceActivity("");
												} else {
													showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H502), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															openPlaceActivity("");

														}
													}, getString(R.string.kSTRING_ALERT_NO), null);

												}

											} else {
												Logger.d("MainActivity", "sSeatInfo : " + sSeatInfo);

												// Fields 0 to 21 of the device must equal those of
												// the server's seat control string; copyOfRange pads
												// a shorter server string with nulls, which then
												// cannot match.
												String[] sControlInfo = Arrays.copyOfRange(deviceControlcomponents, 0, 22); //일단 정상적으로 좌석정보를 가져올때 처리하지 않게 하기위해 요렇게 처리
												String[] sTemp = sSeatInfo.split(",");
												String[] sControlInfo2 = Arrays.copyOfRange(sTemp, 0, 22);

												if (Arrays.equals(sControlInfo, sControlInfo2)) {
													Logger.d("MainActivity", "모든 것이 완벽하다. 좌석을 보여주자");

													// Fields 0 to 30 are kept as the control data,
													// leaving out the concert fields from 31 on.
													String[] newArray = Arrays.copyOfRange(deviceControlcomponents, 0, 31); //콘서트의 고유인 32, 33 index는 빼자.

													String sSeat = concertJsonParser.concertSeatStringParser(json, nRegion_index, nRow_index, nInput_seat);

													// Menu action: stores the seat as ConcertAllData and
													// opens the result screen, with the concert date as
													// the non-empty code.
													if (fromMenu == true) {//티켓등록버튼 누를 시에는 바로 Place로 고고씽!
														Logger.d("MainActivity", "티켓 정보 화면 이동");

														StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();

														concertAllData.setName(concertInfo.name);
														concertAllData.setDate(concertDay);
														concertAllData.setDateIndex(nSelect);
														concertAllData.setZone("");
														concertAllData.setZoneIndex(nRegion_index);
														concertAllData.setRow("");
														concertAllData.setRowIndex(nRow_index);
														concertAllData.setSeat(sSeat);
														concertAllData.setSeatIndex(nInput_seat);
														concertAllData.setControlData(String.join(",", newArray));

														helper.setConcertAllData(concertAllData);

														openPlaceActivity(concertDay);

													} else {


														Logger.d("MainActivity", "좌석정보 요청~");
														Logger.d("MainActivity", "날짜: " + concertDay + ", 구역: " + nRegion_index + ", 열: " + nRow_index + ", 좌석: " + nInput_seat);

														Boolean bZoneControl = null;
														try {
															bZoneControl = concertJsonParser.getZoneControl(json);
														} catch (JSONException e) {
															e.printStackTrace();
														}

														// Automatic check: with zone control the ticket
														// summary is shown and the booth icon follows
														// fromBooth; without zone control nothing is shown.
														if (Boolean.TRUE.equals(bZoneControl)) {//일단 다 사용할 수 있는 존이라 가정
															if (fromBooth){
																iconBooth.setVisibility(View.VISIBLE);
															} else {
																iconBooth.setVisibility(View.GONE);
															}


															String resultTicketInfo = String.format("\n%s : %s\n\n%s : %s\n\n%s : %s",
																	getString(R.string.kSTRING_DATE), concertDay,
																	getString(R.string.kSTRING_CONCERT_NAME), concertInfo.name,
																	getString(R.string.kSTRING_STADIUM_SEAT_SHORT), sSeat

															);


															showAlertView(getString(R.string.kSTRING_TICKET_MAININFO), resultTicketInfo, this);

														}
													}


												} else {//2. 좌석은 나오지만 응원봉에서 보유한 값과 다를 경우

													Logger.d("MainActivity", "dControlInfo : " + Arrays.toString(sControlInfo));
													Logger.d("MainActivity", "sControlInfo : " + Arrays.toString(sControlInfo2));

													Logger.d("MainActivity", "좌석정보의 컨트롤 데이터 불일치! , 서버업데이트 했거나 아니면 RF로 밀어 넣거나");

													//에러 팝업을 통해서 재등록을 하게끔 하자

													if (fromMenu == true){
														openPlaceActivity("");
													} else {
														showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H503), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																openPlaceActivity("");

															}
														}, getString(R.string.kSTRING_ALERT_NO), null);
													}
												}
											}
										} catch (ArrayIndexOutOfBoundsException e) {
											// An index error in the lookup shows E504 or opens the
											// place screen; any other error shows E505.
											e.printStackTrace();
											if (fromMenu == true){
												openPlaceActivity("");
											} else {
												showConfirmView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_COMMON_TICKET_INPUT_E504), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														openPlaceActivity("");
													}
												}, getString(R.string.kSTRING_ALERT_NO), null);
											}
											return; //에러 팝업
										} catch (Exception e) {

											e.printStackTrace();
											showAlertView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_ERROR_RE_RUN_APP_E505), this);
											return; //에러 팝업.
										}

									}
								}

							} catch (Exception e) {
								// Errors outside the seat lookup, such as a date index beyond the
								// list, show E506.
								e.printStackTrace();
								showAlertView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_ERROR_DATA_PARSING_E506), this);

								return; //에러 팝업.
							}

						}


					} else {

						// The device holds another concert: if the last date is past, only menu
						// actions get H102; otherwise a seat for this concert is asked for with
						// H507.
						LocalDate concertDate = LocalDate.parse(mArraylistConcertDate.get(mArraylistConcertDate.size() - 1), DateTimeFormatter.ofPattern("yyyy.MM.dd"));
						if (concertDate.compareTo(LocalDate.now()) < 0) {

							if (fromMenu == true){
								showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H102), this);

							} else {
								Logger.d("MainActivity", "콘서트 마지막 날짜가 오늘보다 이전 이므로 아무것도 하지 않음");
							}

						} else if (fromMenu == true){
							//항목을 통해서 온 경우는 바로 매뉴로 이동하자
							openPlaceActivity("");
						} else {
							showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H507), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openPlaceActivity("");
								}
							}, getString(R.string.kSTRING_ALERT_NO), null);
						}
					}
				} else {
					// No zones: only a menu action gets H101.
					if (fromMenu == true){
						showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(4)", this);
				return;
			}
		}
	}

	/**
	 * Downloads the concert seat JSON off the main thread. doInBackground sets isDownloadFail from
	 * the fetch; onPostExecute hides the overlay once 2 s have passed and saves the new seat
	 * version only on success. Either way the control data read follows.
	 */
	private class DownloadConcertSeatsTask extends AsyncTask<Object, Integer, Long> {

		@Override
		protected Long doInBackground(Object... args) {
			long result = -1L;

			try {
				isDownloadFail = false;
				String jsonString;

				Logger.d("MainActivity", "DownloadConcertSeatsTask : use seat link");
				jsonString = DownloadHelper.getInstance(MainActivity.this)
						.fetchDataFromUrl(APIClient.getConcertSeatUrlLink());

				// An empty body counts as failure; the result stays -1 and the finally block sets
				// the flag again.
				if (jsonString.equalsIgnoreCase("")) {
					isDownloadFail = true;
					result = -1L;
				} else
					result = 0L;
				DownloadHelper.getInstance(MainActivity.this).doDownload(
						jsonString, "seat.json");

			} catch (Exception e) {
				result = -1L;
				isDownloadFail = true;
				e.printStackTrace();
			} finally {
				if (result != 0)
					isDownloadFail = true;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			isDownloadEnd = true;

			if (isTwoSecond) {
				LinearLayout downloadView = findViewById(R.id.downloadView);
				downloadView.setVisibility(View.GONE);

				if (isDownloadFail) {
					showAlertView(
							getString(R.string.kSTRING_ALERT_TITLE),
							getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED),
							MainActivity.this);
				}
			}

			// The saved version changes only on success, so normalStart downloads again next time
			// after a failure.
			if (!isDownloadFail) {
				GeneralHelper.getInstance(MainActivity.this).setSeatFileVersion(
						mNewSeatFileVersion);
				Logger.d("MainActivity",
						"setControlDataZero C5_STATE_NEW_JSON_SEAT ");
				getControlData();
			} else {
				Logger.d("MainActivity", "getControlData 11 ");
				getControlData();
			}
		}
	}

	/**
	 * Case-insensitive match of every element; a null or empty array gives false.
	 */
	public boolean allElementsEqualTo(String[] array, String value) {
		if (array == null || array.length == 0)
			return false;
		for (String str : array) {
			if (!str.equalsIgnoreCase(value))
				return false;
		}
		return true;
	}

	/**
	 * Builds an authentication challenge. Four random indexes from 0 to 9 pick one cell in each
	 * table, index4 from 1 to 254 is an operand and index5 from 1 to 3 picks the operation. The
	 * cells are added modulo 256; operation 1 then adds index4 modulo 256, 2 takes the absolute
	 * difference and 3 multiplies modulo 256, each result cast to a signed byte. The result is
	 * stored for the A0 reply and sent together with the indexes.
	 */
	private void checkActivation() {
		// Placeholder values; the device authentication tables go here.
		int table1[][] = new int[10][10];

		int table2[][] = new int[10][10];

		SecureRandom r = new SecureRandom();
		int index0 = r.nextInt(10);
		int index1 = r.nextInt(10);
		int index2 = r.nextInt(10);
		int index3 = r.nextInt(10);
        int index4 = r.nextInt(254) + 1; // 0x01 ~ 0xFE
        int index5 = r.nextInt(3) + 1; // 1 ~ 3

		int[] index = {-1,-96,index0,index1,index2,index3,index4,index5} ;// -96 = 0xA0

		int final_result = uInt8Sum(table1[index[2]][index[3]], table2[index[4]][index[5]]);
		if (index[7] == 1)
			final_result = (byte) (uInt8Sum(final_result, index[6]) & 0xFF);
		else if (index[7] == 2)
		{
			if (final_result < index[6])
				final_result = (byte) (index[6] - final_result);
			else
				final_result = (byte) (final_result - index[6]);
		}
		else if (index[7] == 3)
			final_result = (byte) (uInt8Multi(final_result, index[6]) & 0xFF);
		else if (index[7] == 4)
		{
			if (final_result < index[6])
				final_result = (byte) (index[6] / final_result);
			else
				final_result = (byte) (final_result / index[6]);

		}

		GeneralHelper.getInstance(MainActivity.this).setActivationDeviceSetting(final_result);
		mService.requestAuth(index0, index1, index2, index3, index4, index5, final_result);
	}

	/**
	 * Adds the low bytes of both values modulo 256. Example: -1 and 2 become 255 and 2, and 257
	 * wraps to 1.
	 */
	private int uInt8Sum(int t1, int t2) {
		int v1 = t1 & 0xFF;
		int v2 = t2 & 0xFF;
		int sum = (v1 + v2) % 256;
		return sum;
	}

	/**
	 * Multiplies the low bytes modulo 256. Example: 16 times 20 is 320, which wraps to 64.
	 */
	public int uInt8Multi(int t1, int t2) {
		int v1 = t1 & 0xFF;
		int v2 = t2 & 0xFF;
		int sum = (v1 * v2) % 256;
		return sum;
	}

	@Override
	protected void onServiceConnected() {
		isStartedBleService = true;
	}

	@Override
	protected void onServiceDisconnected() {
		isStartedBleService = false;
		Logger.d("MainActivity", "MainActivity onServiceDisconnected ");
	}

	/**
	 * Records the raw state, then overwrites it with 0 on disconnect and 1 on connect. Disconnect
	 * clears both connection flags, blanks the stored firmware version, closes the panel, updates
	 * menu and title and shows an alert. Connect sets only isConnected; isConnectedFully waits for
	 * the firmware reply, and the title updates on the next onResume.
	 */
	@SuppressLint("ShowToast")
	private void onConnectionStateHasChanged(int connectionState) {
		ConnectionManager.getInstance().setConnectionState(connectionState);
		
		if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
			// disconnected
			ConnectionManager.getInstance().setConnectionState(0L);
			isConnected = false;
			isConnectedFully = false;
			updateLeftListView();

			if (mToast != null) {
				mToast.cancel();
			}
			
			GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");

			closeControlView(true);
			refreshBottomTitle();
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
					getString(R.string.kSTRING_DISCONNECTED_DEVICE), this);

		}

		else if (connectionState == BluetoothProfile.STATE_CONNECTING) {
			if (mToast != null)
				mToast.cancel();

			mToast = Toast.makeText(this, R.string.kSTRING_NOW_CONNECTING,
					Toast.LENGTH_SHORT);
			mToast.show();
		} else if (connectionState == BluetoothProfile.STATE_CONNECTED) {
			// connected
			ConnectionManager.getInstance().setConnectionState(1L);
			isConnected = true;
			updateLeftListView();

			if (mToast != null)
				mToast.cancel();

			mToast = Toast.makeText(this,
					getString(R.string.kSTRING_NOW_CONNECTED),
					Toast.LENGTH_SHORT);
			mToast.show();
		}

	}

	private void registBLEService() {

	}

	public void checkFinished() {
	}

	/**
	 * Runs after a panel slide started with animation true. Open: the top bar moves down by the
	 * title height, the arrow turns 180 degrees, title and mask fade out and the dim fades in, all
	 * over 250 ms. Closed: the same steps reversed.
	 */
	private final class openControlViewAnimationListener implements
			Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			RelativeLayout top = findViewById(R.id.control_top_layout);
			ImageButton btnOpenCloseControlView = findViewById(R.id.control_open_button);
			TextView controlViewTitle = findViewById(R.id.main_controltitleview);
			ImageView dimView = findViewById(R.id.main_dim_view);

			if (isOpenControlView == true) {
				int viewHeight = controlViewTitle.getHeight();

				AnimationHelper.getInstance().moveAnimation(top, 0, 0, 0,
						viewHeight, 250);
				AnimationHelper.getInstance().rotateAnimation(
						btnOpenCloseControlView, 0.0f, 180.0f, 250);
				AnimationHelper.getInstance().alphaAnimation(controlViewTitle,
						false, 250);
				AnimationHelper.getInstance().alphaAnimation(
						findViewById(R.id.control_mask_imageview), false, 250);
				AnimationHelper.getInstance().alphaAnimation(dimView, true, 250);
			} else {
				int viewHeight = controlViewTitle.getHeight();

				AnimationHelper.getInstance().moveAnimation(top, 0, 0,
						viewHeight, 0, 250);
				AnimationHelper.getInstance().rotateAnimation(
						btnOpenCloseControlView, 180.0f, 0.0f, 250);
				AnimationHelper.getInstance().alphaAnimation(controlViewTitle,
						true, 250);
				AnimationHelper.getInstance().alphaAnimation(
						findViewById(R.id.control_mask_imageview), true, 250);
				AnimationHelper.getInstance().alphaAnimation(dimView, false,
						250);
			}
		}
	}
}
