package com.brirafen.itzy.Main;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import com.brirafen.itzy.AWS.AWSIOTHandler;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.CustomViews.Left_ListView_Adapter;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Service.BLEService;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Splash.SplashActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.gun0912.tedpermission.PermissionListener;

import io.feeeei.circleseekbar.CircleSeekBar;
import java.util.List;

/**
 * Main screen. It holds the sliding left menu, the draggable bottom control panel, the web view
 * and the RGB/speed sliders. It also receives JavaScript and text-entry callbacks.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener{

    // 앱/펌웨어 버전 체크 결과 처리
    public class UpdateCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 앱 업데이트 필요 없음
                    prcessRegistBLEandRefreshUI();
                    break;
                case 1: // 앱 업데이트 필요
                    // Only the app-update path clears mIsDoingAppVersionCheck here. The other
                    // results leave it as it is.
                    mIsDoingAppVersionCheck = false;
                    showAppUpdateDialog();
                    break;
                case 2: // 펌웨어 업데이트 필요
                    Logger.d(TAG, "11111RESULT_NEED_FIRMWARE_UPDATE1111");
                    // msg.obj is passed through unchanged, so whoever sends 2 or 3 decides what
                    // the firmware dialogs receive.
                    showFirmwareUpdateDialog(msg.obj);
                    break;
                case 3: // 공장 펌웨어 업데이트 필요
                    Logger.d(TAG, "11111RESULT_NEED_FACTORY_FIRMWARE_UPDATE1111");
                    showFirmwareInitializeUpdateDialog(msg.obj);
                    break;
            }
        }
    }

    private static final String TAG = "MainActivity";
    private static final long WAIT_PERIOD = 500;
    private static final long WAIT_PERIOD_BATTERY = 1000;
    Context mContext;
    private int USE_FIRMWARE_UPDATE = 0;

    byte[] value;
    private WebView mWebView;

    //FIRMWARE 관련 변수
    final int RESULT_DO_NOT_NEED_APP_UPDATE = 0;
    final int RESULT_NEED_APP_UPDATE = 1;
    final int RESULT_NEED_FIRMWARE_UPDATE = 2;

    final int REQUEST_SMS_CALL_STATE = 11;
    final int C5_STATE_NONE = 0;
    final int C5_STATE_DATE_CHECK = 1;
    final int C5_STATE_NEW_JSON_SEAT = 2;
    private static final long TIME_INTERVAL = 300;
    int colorValue = 0;
    boolean isOpenLeftView = false;
    boolean isOpenControlView = false;
    boolean isConnected = false;
    boolean isConnectedFully = false;
    boolean isFirstLaunched = false;
    boolean isPush = false;
    boolean mIsFactoryFirmwareInitializing = false;

    int brightnessValue;
    private boolean fromMenu;
    private AWSIOTHandler iot_handler;
    private BLEService leService;
    float leftViewWidth;
    private BluetoothAdapter mBtAdapter;
    Toast mToast;
    private UpdateCheckHandler mUpdateHandler;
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
    private String mInteractiveData = "";
    private String mFirmwareVersion = "1.0.0";
    private String mServerVersion = "1.0.0";
    private boolean mIsResume = false;

    private Handler mHandler;
    private String mFirmwareFileName = "";
    private String mFirmwareFilePath = "";
    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;

    private boolean mIsDoingAppVersionCheck = false;
    private int mC5state = 0;
    private boolean isTwoSecond = false;
    private boolean isDownloadEnd = false;
    private boolean isDownloadFail = false;
    private boolean isStartUpServer = false;
    private boolean isStartedBleService = false;

    private long lastClickTime = 0;
    private String mNewSeatFileVersion = "";
    private int mRed = 0;
    private int mBlue = 0;
    private int mGreen = 0;
    /**
     * Speed starts at 15 and, unlike the colour sliders, it is not reset in onCreate. It keeps
     * this value until the speed slider changes.
     */
    private int mSpeed = 15;
    private int mMode = 0;
    private CircleSeekBar mProgressRed;
    private CircleSeekBar mProgressGreen;
    private CircleSeekBar mProgressBlue;
    private CircleSeekBar mProgressSpeed;
    private CircleSeekBar mProgressMode;
    private AppUpdateManager appUpdateManager;

    private TextView mTextViewRed;
    private TextView mTextViewGreen;
    private TextView mTextViewBlue;
    private TextView mTextViewSpeed;
    private TextView mTextViewMode;

    private InstallStateUpdatedListener installStateUpdatedListener;

    private String music1 = "19,4,17,3,18,3,19,4,17,3,18,3,19,3,12,3,13,3,14,3,15,3,16,3,17,3,18,3,17,4,15,3,16,3,17,4,10,3,11,3,12,3,13,3,12,3,11,3,12,3,15,3,14,3,15,3,13,4,15,3,14,3,13,4,12,3,11,3,12,3,11,3,10,3,11,3,12,3,13,3,14,3,15,3,13,4,15,3,14,3,15,4,14,3,15,3,16,3,15,3";
    private String music2 = "15,4,12,3,17,3,15,3,14,3,16,3,15,4,12,3,17,3,15,3,14,3,16,3,15,3,12,3,13,3,14,3,15,3,16,3,17,3,15,3,20,3,19,3,18,3,19,3,18,3,17,3,16,3,15,3,18,4,18,4,12,3,14,3,16,3,18,3,17,4,17,4,12,3,15,3,17,3,15,4,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0";
    private String music3 = "12,3,12,3,13,3,13,3,12,3,12,3,10,4,12,3,12,3,10,3,10,3,9,5,12,3,12,3,13,3,13,3,12,3,12,3,10,4,12,3,10,3,9,3,10,3,8,2,15,4,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0,00,0";

    private int clickCount = 0;
    int skinIdx = 0;
    int isThirdLoad = 0;

    // 하단 컨트롤 뷰를 위아래로 드래그
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isOpenLeftView)
                return false;
            if (!isConnected)
                return false;
            RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            float statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldYvalue = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // getRawY is a screen coordinate, so the status bar height and the grab offset
                // from ACTION_DOWN are subtracted to get the view's Y inside baseView.
                float y = event.getRawY() - oldYvalue - statusBarHeight;
                // The Y position is clamped between fully open (base minus panel height) and
                // collapsed (base minus top strip height). For example, with base 2000, panel 800
                // and strip 150, Y stays within 1200..1850.
                if (y <= baseView.getHeight() - controlView.getHeight()) {
                    v.setY(baseView.getHeight() - controlView.getHeight());
                } else if (y > baseView.getHeight() - topLayout.getHeight()) {
                    v.setY(baseView.getHeight() - topLayout.getHeight());
                } else {
                    v.setY(y);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // An open panel stays open unless it is dragged more than one strip height down.
                // In the example it closes past 1350. A closed panel opens once it is lifted two
                // strip heights, which is at 1700 or less in the example.
                if (isOpenControlView) {
                    if (v.getY() <= baseView.getHeight() - controlView.getHeight() + topLayout.getHeight())
                        openControlView(false);
                    else
                        closeControlView(true);
                } else {
                    if (v.getY() <= baseView.getHeight() - topLayout.getHeight() * 2.0f)
                        openControlView(true);
                    else
                        closeControlView(false);
                }
            }
            return true;
        }
    };

    // 포스터 영역 드래그로 메인 뷰를 옆으로 밀어 왼쪽 메뉴 열기/닫기
    private View.OnTouchListener touchPosterListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            leftView = (RelativeLayout) findViewById(R.id.left_layout);
            baseView = (RelativeLayout) findViewById(R.id.base_layout);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldXvalue = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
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
                // Releasing at or past half the menu width opens the menu, otherwise it closes.
                // With a 600 px menu, the threshold is 300.
                if (baseView.getX() >= leftView.getWidth() / 2.0f)
                    openLeftView(250);
                else
                    closeLeftView(300, 250);
            }
            // The event is forwarded so the poster still runs its own touch handling, for example
            // clicks, even though this listener consumes it.
            v.onTouchEvent(event);
            return true;
        }
    };

    // 터치한 뷰를 옆으로 드래그해 왼쪽 메뉴 열기/닫기
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            leftView = (RelativeLayout) findViewById(R.id.left_layout);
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
     * This action string is the same as BluetoothAdapter.ACTION_REQUEST_ENABLE.
     */
    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");

    // 블루투스 활성화 요청 결과
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            String lastDevice = GeneralHelper.from(this).getLastDevice();
            result.getData();
            Log.e(TAG, "블루투스 검색 준비 완료!");
            // When fromMenu is set, the connect screen opens with no device. Otherwise it opens
            // with the last stored device. Either way fromMenu is cleared so the next enable
            // result starts fresh.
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
        @Override
        public void run() {
            MainActivity activity = MainActivity.this;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isTwoSecond = true;
                        if (isDownloadEnd) {
                            ((LinearLayout) findViewById(R.id.downloadView)).setVisibility(View.GONE);
                            // The failure alert is shown only after the download has ended, so a
                            // failure that is still pending is not reported here.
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
        GeneralHelper prefs = GeneralHelper.from(MainActivity.this);
        // The test-server switch overwrites the static ROOT_SERVER. Everything that reads it
        // afterwards uses the test server, including the status bar check, the log line and the
        // API client.
        if(prefs.getUseTestServerSetting())
            Constants.ROOT_SERVER = Constants.ROOT_TEST_SERVER;
        if(Constants.ROOT_SERVER.contains("999"))
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this,R.color.yellow)); // status bar

        Log.e("main","API URL : " + Constants.ROOT_SERVER + Constants.API_PREFIX);


        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_main);
        mUpdateHandler = new UpdateCheckHandler();
        mHandler = new Handler();
        // The splash screen is started on top, while the rest of onCreate keeps initialising this
        // activity underneath it.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

        isStartUpServer = false;
        isStartedBleService  =false;
        mIsResume = false;
        mContext = MainActivity.this;
        value = new byte[20];
        isConnected = false;
        isConnectedFully = false;
        // The C5 state machine always starts from C5_STATE_NONE on create.
        mC5state = C5_STATE_NONE;
        APIClient.setContext(this);
        lastAppVersionCheck();
        ServerSettingParser.init(this);

        initBaseView();
        initListView();
        initWebView();
        initControlView();
        refreshUI();
        refreshBottomTitle();
        iconBooth = (ImageView) this.findViewById(R.id.iconBooth);
        // The stored test area, activation check setting and concert number are reset to 0 on
        // every create.
        GeneralHelper.getInstance(this).setTestAreaNumber(0);
        GeneralHelper.getInstance(this).setActivationCheckServerSetting(0);
        GeneralHelper.getInstance(this).setConcertNumber(0);

        // red seek bar
        mProgressRed = (CircleSeekBar) findViewById(R.id.slider_red);
        mTextViewRed = (TextView) findViewById(R.id.textview_red);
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
        mProgressGreen = (CircleSeekBar) findViewById(R.id.slider_green);
        mTextViewGreen = (TextView) findViewById(R.id.textview_green);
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
        mProgressBlue = (CircleSeekBar) findViewById(R.id.slider_blue);
        mTextViewBlue = (TextView) findViewById(R.id.textview_blue);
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
        mProgressSpeed = (CircleSeekBar) findViewById(R.id.slider_speed);
        mTextViewSpeed = (TextView) findViewById(R.id.textview_speed);
        mProgressSpeed.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                mTextViewSpeed.setText(Integer.toString(curValue));
                Integer.parseInt(Integer.toHexString(curValue), 16);
                mSpeed = curValue;
            }
        });

        prefs.setChangeSkin(true);

        StartUpServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        refreshMainUI();
        // isConnected is recomputed on every resume from the service state. A null service, or any
        // state other than 2, counts as disconnected.
        if(mService != null && mService.getConnectionState() == 2) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        refreshUI();
        refreshBottomTitle();
        updateLeftListView();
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

    /**
     * The install-state listener is unregistered before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        unregisterInstallStateUpdListener();
        super.onDestroy();
    }

    /**
     * super is not called, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
        Logger.d("CDA","onBackPressed Called");
    }

    /**
     * The exit animation pair is applied for every finish of this activity.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    /**
     * These setters only persist values through GeneralHelper.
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
}
