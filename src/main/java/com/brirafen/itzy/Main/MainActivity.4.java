package com.brirafen.itzy.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.brirafen.itzy.Common.Animation.ControlView_Animation;
import com.brirafen.itzy.Common.Animation.LeftView_Animation;
import com.brirafen.itzy.Common.CustomViews.MyAlertDialog;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Connect.ConnectActivity;
import com.brirafen.itzy.FAQ.FAQActivity;
import com.brirafen.itzy.Helper.APICallTester;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Permission.PermissionCameraActivity;
import com.brirafen.itzy.Permission.PermissionLocationActivity;
import com.brirafen.itzy.Place.ConcertJsonParser;
import com.brirafen.itzy.Place.PlaceActivity;
import com.brirafen.itzy.Place.PlaceResultActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Settings.SettingsActivity;
import com.brirafen.itzy.Skin.SkinActivity;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import org.json.JSONObject;

/**
 * Main screen. It slides the left menu and the bottom control panel, opens the other screens, and
 * sends requests to the light stick through mService. Device requests are only sent while
 * isConnected is true.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

    float leftViewWidth;
    private RelativeLayout baseView;
    private RelativeLayout controlView;

    boolean isOpenLeftView;
    boolean isOpenControlView = false;

    boolean isConnected = false;

    boolean mIsFactoryFirmwareInitializing = false;

    private boolean fromMenu;

    private int mC5state;

    PermissionListener permissionlistener;

    Intent intent;
    ActivityResultLauncher<Intent> launcher;

    private String mFirmwareVersion;

    private Handler mHandler;

    private long lastClickTime;
    private int clickCount;


    //컨트롤 뷰 열기
    private void openControlView(boolean animation) {
        // The flag flips before the animation, so a second tap during the slide is handled as a
        // close.
        isOpenControlView = true;
        controlView = findViewById(R.id.control_layout);

        // Slides from the current Y to where the panel's bottom meets baseView's bottom, e.g. base
        // 1920 and panel 600 give target Y 1320.
        ControlView_Animation baseViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlView.getHeight());
        baseViewAnimation.setDuration(300);

        if (animation) {
            baseViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }

        controlView.startAnimation(baseViewAnimation);

        ImageButton programBtn = findViewById(R.id.imageButton16);
        // The program button always shows for "twice". For "DAY6" it shows only when the firmware
        // version, parsed as a decimal, is at least 100.4. It is hidden for every other group.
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
        isOpenControlView = false;

        RelativeLayout topLayout = findViewById(R.id.control_top_layout);

        float by = controlView.getY();
        float height = baseView.getHeight();

        float otherHeight = topLayout.getHeight();

        // Closing leaves only the top strip showing: target Y = base height − top strip height,
        // e.g. 1920 − 120 = 1800. controlView is only assigned in openControlView, and both
        // callers check isOpenControlView first, so it is set by the time this runs.
        ControlView_Animation baseViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - topLayout.getHeight());
        baseViewAnimation.setDuration(300);

        if (animation) {
            baseViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }

        controlView.startAnimation(baseViewAnimation);
    }

    //빠르게 세 번 누르면 관리자 입력창 표시
    public void onProgram(View v) {
        Logger.d("MainActivity", "프로그램 ");

        // Each tap within 300 ms of the previous one adds to the count, and a slower tap restarts
        // at 1. The first tap always restarts, because lastClickTime starts at 0. Taps at 0, 200
        // and 450 ms reach 3 and open the entry dialog.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 300) {
            clickCount++;
            if (clickCount == 3) {
                MyAlertDialog myAlertDialog = new MyAlertDialog();
                myAlertDialog.setTextEntryListener(this);
                myAlertDialog.showDialog(this);
                // Reset to 0, so a fourth quick tap starts a new series rather than reopening the
                // dialog.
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

        // Only the entry "cocoa", in any case, shows the admin info. Other text just moves focus.
        if (text.equalsIgnoreCase("cocoa")) {

            JSONObject json_obj = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");

            ConcertJsonParser parser = new ConcertJsonParser();


            String seat_info = null;
            // Defaults shown when the seat JSON cannot be read or parsed.
            int concert_number = 0;
            Boolean groupByUUID = false;

            // Any failure here falls to the fallback text. Values assigned before the failure are
            // kept, so concert_number can be set while groupByUUID is still false.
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


            // %d needs an int and %b the Boolean. Keep the argument order matching the labels.
            String test_msg = String.format("서버 : : %s\n서버 콘서트번호 : %d\n테스트 구역인덱스 : %d\n그룹제어 : %b\n\n응원봉 정보\n%s\n\njson 정보\n%s\n\n*  좌석이 나타나지 않을 경우 응원봉을 재연결하세요!",
                    GeneralHelper.getInstance(this).getFrontServerUrl(), concert_number, current_play_area, groupByUUID, gh_msg, seat_info);


            showAdminAlertView(getString(R.string.kSTRING_CONTROL_INFO), test_msg, this);


        }


    }


    private void openLeftView(int animation) {
        isOpenLeftView = true;
        LeftView_Animation baseViewAnimation = new LeftView_Animation(baseView, baseView.getX(), leftViewWidth);
        baseViewAnimation.setDuration(animation);
        baseView.startAnimation(baseViewAnimation);
    }

    /**
     * The flag is cleared at once, but the slide starts only after delay ms. The start X is read
     * here, when the animation is built, not when it runs.
     */
    private void closeLeftView(int delay, int animation) {
        isOpenLeftView = false;
        LeftView_Animation baseViewAnimation = new LeftView_Animation(baseView, baseView.getX(), 0);


        // This Handler is bound to the calling thread's looper. Clearing all its callbacks inside
        // run() affects only this one-off handler.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                baseViewAnimation.setDuration(animation);
                baseView.startAnimation(baseViewAnimation);
                handler.removeCallbacksAndMessages(null);
            }
        }, delay);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Codes 1 (Bluetooth) and 2 (location) both recheck system permissions whatever the
        // result. 10 is ConnectActivity, 11 is FAQActivity, and 112 to 114 form the
        // permission-guide chain.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Logger.d("MainActivity", "bluetoot : OK");

            } else {
                Logger.d("MainActivity", "bluetoot : Cancel");

            }

            checkSystemPermissions();

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Logger.d("MainActivity", "location : OK");
            } else {
                Logger.d("MainActivity", "location : Cancel");
            }

            checkSystemPermissions();

        } else if (requestCode == 10) {
            Logger.d("MainActivity", "[MainActivity]onActivityResult OK");


            if (resultCode == RESULT_OK) {

                Logger.d("test", "onActivityResult RESULT_OK");
                if (mService != null)
                    mService.requestBattery16();

            } else if (resultCode == 3) {

                FirmwareInitializeStart();

            } else {
                Logger.d("MainActivity", "onActivityResult FAIL");
            }
        } else if (requestCode == 11) {
            Logger.d("MainActivity", "RESULT_ACTIVITY_QNA");
            if (resultCode == RESULT_OK) {

                if (isConnected) {
                    FirmwareInitializeStart();
                } else {

                    // Marks the next openConnectActivity call so the flag reaches ConnectActivity.
                    // Both dialog buttons lead to checkPermission, so the dialog only informs.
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
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {

                // Stores the agreement and copies the server guide version as the local one before
                // checking app permissions.
                GeneralHelper.getInstance(this).setAgreeLocalPermissionGuide(1);

                String version = GeneralHelper.getInstance(this).getServerPermissionGuideVersion();
                GeneralHelper.getInstance(this).setLocalPermissionGuideVersion(version);

                checkAppPermissions();

            }
        } else if (requestCode == 113) {

            // A chain of screens: 113 opens location (114), and 114 opens camera (115). A result
            // other than RESULT_OK stops the chain. Code 115 is not handled here.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PermissionLocationActivity.class);
                startActivityForResult(intent, 114);
            }

        } else if (requestCode == 114) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PermissionCameraActivity.class);
                startActivityForResult(intent, 115);
            }
        }
    }

    /************************************************************************
     *
     * 응원봉 제어페이지 열기
     *
     ************************************************************************/

    public void openConnectActivity(String address) {
        if (address != null) {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra("REQUEST_DEVICE_ADDRESS", address);
            intent.putExtra("", mIsFactoryFirmwareInitializing);
            startActivityForResult(intent, 10);
        } else {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra("", mIsFactoryFirmwareInitializing);
            startActivityForResult(intent, 10);
            mIsFactoryFirmwareInitializing = false;
        }

        // The menu starts closing 300 ms later, with a 250 ms slide.
        closeLeftView(300, 250);

        // The flag is single-use. It is cleared once handed to ConnectActivity, whichever branch
        // ran.
        mIsFactoryFirmwareInitializing = false;
    }

    private void checkPermission() {
        // From Android 12, scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT plus fine location.
        // If all are already granted, TedPermission is skipped. Below 12, only location is
        // requested, always through TedPermission.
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

        // launcher and intent are fields and must both be assigned before this runs.
        launcher.launch(intent);

    }

    /************************************************************************
     *
     * 테마 페이지 여는 함수
     *
     ************************************************************************/

    public void openSkinActivity() {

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

        // Started for result 11, so a RESULT_OK from the FAQ screen can start firmware
        // initialization.
        startActivityForResult(new Intent(this, FAQActivity.class), 11);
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


    public void openPlaceActivity(String code) {

        // A null or empty code picks PlaceActivity when the QR-code setting is 1, and
        // StadiumActivity otherwise. A non-empty code opens the result screen; only hasBarcode is
        // put in the intent.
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
        onBackPressed();
    }

    public void doControlView(View view) {

        if (!isConnected) {

            // Records that the connect flow began from the menu button.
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

        updateLeftListView();

        // The control panel is closed before the menu opens, so the two are never open together.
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

        // No launch at all when the network check fails; an alert is shown instead.
        if (!GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_YOUTUBE_FAIL_H602), this);
            return;
        }

        // Prefers the YouTube app. If it is absent, ActivityNotFoundException falls back to any
        // app that handles the URL.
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
        // When not connected, the download overlay is hidden, and the alert's button leads into
        // the connect flow.
        if (!isConnected) {
            ((LinearLayout) findViewById(R.id.downloadView)).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermission();
                }
            });
            return;
        }

        // The check type is stored on the shared helper before the request goes out.
        GeneralHelper.getInstance(this).batteryCheckType = checkType;

        mService.requestBattery16();

    }

    /************************************************************************
     *
     * 응원봉 초기화 하기
     *
     ************************************************************************/

    public void doCheerbongReset() {

        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        mService.requestInitDevice17();

    }

    private void addGetFirmwareVersion() {

        // When mHandler is null the request is dropped without notice.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFirmwareVersion();
                }
            }, 500);
        }

    }

    private void addGetBatteryInfo() {

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1000 ms later, after the 500 ms firmware-version request has had its
                    // slot.
                    doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol);
                }
            }, 1000);
        }

    }

    public void getFirmwareVersion() {

        Logger.d("MainActivity", "getFirmwareVersion()");

        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        mService.requestFirmwareVersion18();

    }

    private void getControlData() {


        ((LinearLayout) findViewById(R.id.downloadView)).setVisibility(View.VISIBLE);
        getControlDataC6();

    }


    /**
     * isConnected is checked when the request is scheduled, not when it runs 500 ms later.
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
            }, 500);
        }
    }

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
            }, 500);
        }
    }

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
            }, 500);
        }
    }




    private void setControlDataZero(int state) {
        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView button = downLayout.findViewById(R.id.mTextView);
        button.setText(R.string.kSTRING_WAIT_PLEASE);

        // The state is saved before the C5 request is scheduled.
        mC5state = state;
        setControlDataZeroC5();
    }

    private void setControlDataZeroC5() {
        if (!isConnected) {
            ((LinearLayout) findViewById(R.id.downloadView)).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView button = downLayout.findViewById(R.id.mTextView);
        button.setText(R.string.kSTRING_WAIT_PLEASE);

        // Concert data is read when the request is scheduled, not when it is sent.
        StadiumActivity.ConcertAllData concertAllData = GeneralHelper.getInstance(this).getConcertAllData();

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC5(concertAllData);
                }
            }, 500);
        }
    }

    private void setControlDataZeroC7() {
        if (!isConnected) {
            ((LinearLayout) findViewById(R.id.downloadView)).setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        LinearLayout downLayout = findViewById(R.id.downloadView);
        downLayout.setVisibility(View.VISIBLE);

        TextView button = downLayout.findViewById(R.id.mTextView);
        button.setText(R.string.kSTRING_WAIT_PLEASE);

        StadiumActivity.ConcertAllData concertAllData = GeneralHelper.getInstance(this).getConcertAllData();

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestZeroC7(concertAllData);
                }
            }, 500);
        }
    }

}
