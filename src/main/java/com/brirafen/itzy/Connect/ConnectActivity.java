/*
 * Runs the light-stick pairing screen. It checks permissions and Bluetooth, scans for devices
 * whose advertised name is in BlueToothHelper.searchNames, takes DeviceManager's best device when
 * the five-second scan ends, asks the service to connect, and arms a 15-second timeout. Replies
 * from the service arrive in handleMessageFromService and move connect_state forward: link up,
 * model support (ConnectingSyncLv1), battery, firmware, firmware-and-seat, then either the colour
 * check (Lv2, Lv3) or the stored-pin confirmation (Lv4), ending in Connected or Failed.
 * refreshView draws each state, and for Connected, Lv2 and Lv4 it also sends the next request. The
 * static Timer fires timeouts on its own thread and hands them to a Handler that changes the UI.
 */
package com.brirafen.itzy.Connect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Common.Service.BLEService;
import com.brirafen.itzy.Device.Device;
import com.brirafen.itzy.Device.DeviceManager;
import com.brirafen.itzy.Helper.BlueToothHelper;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.gaia.GaiaUpgradeManager;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.github.guilhe.views.CircularProgressView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends ModelActivity {

    /**
     * Length of one scan in milliseconds. startScan checks the scan results 5000 ms after it
     * starts, and scanLeDevice posts mCheckBLEConRunnable after the same delay.
     */
    private static final long SCAN_PERIOD = 5000;
    /**
     * Delay in milliseconds. doEnd waits this long after its LED-off requests before it
     * disconnects, and doReconnect waits this long after disconnecting a connected device before
     * it scans again.
     */
    private static final long WAIT_PERIOD = 300;
    private static final String TAG = "ConnectActivity";

    /**
     * Receives the timeout message that TimerTaskForBLEService posts from the Timer thread. It is
     * created while the activity is constructed, so handleMessage runs on that thread's looper,
     * where views may be touched.
     */
    private BleConnectionHandler mConnectionHandler = new BleConnectionHandler();
    /**
     * 15 * 1000 = 15000 ms that a connection attempt may take before BleConnectionHandler marks it
     * Failed.
     */
    private static final int BLE_CONNECTION_TIMEOUT = 15 * 1000;

    /**
     * Static, so every instance of this activity shares it. Each place that arms a new task first
     * calls stop() and cancel() on the old one and sets it to null, so at most one timeout is
     * pending.
     */
    private static TimerTaskForBLEService connectionTimeoutTask;
    /**
     * One Timer thread shared by all instances. Tasks run on that background thread, so they only
     * post to mConnectionHandler and never touch views.
     */
    private static Timer timer = new Timer();


    /**
     * Set in onCreate and again in canUseBluetooth. canUseBluetooth treats a null adapter as a
     * device without Bluetooth.
     */
    private BluetoothAdapter   mBtAdapter;

    private BLEService leService;

    /**
     * The pairing step that every handler reads. It is package-visible so the listener classes in
     * this package can set it. Each assignment that should change the screen is followed by
     * refreshView.
     */
    Connect_State connect_state = Connect_State.Ready;

    private CircularProgressView progressView;

    /**
     * True while the progress ring should keep looping. It stops startProgress from starting a
     * second loop, and the animation callback reads it to decide whether to run again.
     */
    private boolean mRepeatProgress;

    AnimationDrawable aniFrame;

    /**
     * Shuffled row numbers of colorArray, filled by making_lottonumber. Entry i gives the row
     * drawn in colour view i + 1.
     */
    List<Integer> mRandomList;

    /**
     * Steps of pairing. Connecting and the four ConnectingSync values count as "in progress":
     * doBack and onKeyDown will not leave the screen in those states, and a disconnect during them
     * shows a failure alert.
     */
    public enum  Connect_State
    {
        Ready,
        Connecting,
        ConnectingSyncLv1,
        ConnectingSyncLv2,
        ConnectingSyncLv3,
        ConnectingSyncLv4,
        Connected,
        Failed
    }


    /**
     * Callback for TedPermission. When permission is granted, the scan flow continues in
     * canSearchBle. When it is denied, the denial is only logged and the screen stays in its
     * current state.
     */
    PermissionListener permissionlistener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            canSearchBle();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

            Log.d("TAG", "onPermissionDenied() 호출 됨");

        }
    };

    /**
     * Cleared together with DeviceManager by clearScanResults before each scan. getScanAddress
     * picks the strongest entry from mScanResults.
     */
    private ArrayList<ScanInfo> mScanResults = new ArrayList<>();
    private HashSet<String> mScanAddress = new HashSet<String>();

    /**
     * processBLEConnection makes no new connect call once mConnectionRetryCount has reached this
     * value. The count goes up by one per attempt and is reset to 0 before each fresh attempt and
     * when the Connected state is drawn.
     */
    private final int MAX_RETRY_COUNT = 3;
    private int mConnectionRetryCount = 0;
    /**
     * Address passed in by the caller's intent. While it is non-null, onServiceConnected connects
     * to it directly without scanning. It is cleared before each deliberate disconnect so a later
     * service connection does not dial it again.
     */
    String mLastDeviceAddress = null;
    /**
     * Set to true before deliberate disconnects and to false before a fresh connection attempt.
     */
    boolean mIsForceDisconnect = false;

    private String mFirmwareVersion = "1.0.0";
    /**
     * Version text built as "<major>.<minor>" from the firmware replies and stored through
     * setDeviceFirmwareVersion.
     */
    private String mB7FirmwareVersion = "";
    /**
     * Hex text of the last AD reply, bytes separated by spaces.
     */
    private String mADPinReg = "";

    String lastDeviceAddress = null;
    private boolean mIsScanning = false;
    /**
     * True while a scan started by startScan or scanLeDevice is running. stopScan clears it, which
     * also cancels the effect of startScan's delayed check, because that check does nothing once
     * this is false.
     */
    private boolean mScanning;

    private LinearLayout colorViewBg1;
    private LinearLayout colorViewBg2;
    private LinearLayout colorViewBg3;

    /**
     * Service UUIDs that LeScanCallback looks for in the advertisement record to log which of the
     * two UART variants a device offers.
     */
    public static UUID
            UART_UUID_1010 = UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5");

    public static UUID
            UART_UUID_1020 = UUID.fromString("00001100-D102-11E1-9B23-00025B00A5A5");

    private ParcelUuid uuid;


    /**
     * Address and RSSI pair that getScanAddress compares.
     */
    private class ScanInfo
    {
        public String address;
        public int rssi;

        public ScanInfo ( String address, int rssi)
        {
            this.address = address;
            this.rssi = rssi;
        }
    }


    /**
     * Order matters: the Bluetooth adapter is fetched first, then the layout is set, and after
     * that the progress ring, fonts, DeviceManager, search names and intent extras are prepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LifeCycle", "onCreate");

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();

        colorViewBg1 = findViewById(R.id.color_view_bg1);
        colorViewBg2 = findViewById(R.id.color_view_bg2);
        colorViewBg3 = findViewById(R.id.color_view_bg3);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // Must run before initScanAnimation and refreshUI, because both look up views in this
        // layout.
        setContentView(R.layout.activity_connect);

        initScanAnimation();

        refreshUI();

        DeviceManager.initialize(this);

        // The names to scan for come from the server settings of the current group. When none are
        // available, a list holding one default name is used. The same list builds the scan
        // filters and is matched, ignoring case, in every scan callback.
        String groupName = GeneralHelper.getInstance( this).getKPOPGroupName();
        ArrayList<String> searchNames = ServerSettingParser.getInstance().getSearchNames(groupName);
        if(searchNames != null)
            BlueToothHelper.getInstance().searchNames = searchNames;
        else
        {
            ArrayList<String> searchNameTemp = new ArrayList<String>();
            searchNameTemp.add( "ITZY LIGHT RING V2");
            BlueToothHelper.getInstance().searchNames = searchNameTemp;
        }

        // REQUEST_DEVICE_ADDRESS fills mLastDeviceAddress for onServiceConnected.
        // FACTORY_FIRMWARE_INITIALIZING decides which result code doDone returns.
        final Intent intent = getIntent();
        if (intent != null) {
            mLastDeviceAddress = intent.getStringExtra(Constants.REQUEST_DEVICE_ADDRESS);
            mIsFactoryFirmwareInitializing = intent.getBooleanExtra(Constants.FACTORY_FIRMWARE_INITIALIZING, false);
        }


    }

    /**
     * Entry point from the start button.
     */
    private void checkPermission() {

        // Above API 30, fine location plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT are needed. If all
        // three are held, scanning starts at once; otherwise TedPermission asks, with a rationale
        // and a button to the settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            if(checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission( Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission( Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                canSearchBle();
            else
                TedPermission.create()
                    .setPermissionListener( permissionlistener)
                    .setRationaleTitle(getString( R.string.TED_PERMISSION_NEED))
                    .setRationaleMessage( getString( R.string.TED_PERMISSION_NEED_DESC))
                    .setDeniedTitle(getString( R.string.TED_PERMISSION_SETTING_NEED))
                    .setDeniedMessage( getString( R.string.TED_PERMISSION_NEED_GO_SETTING))
                    .setGotoSettingButtonText( R.string.TED_PERMISSION_GO_SETTING)
                    .setPermissions( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                    .check();
        }
        else
        {
            // On API 30 and below, TedPermission is always asked to check the two location
            // permissions. Its grant callback leads to canSearchBle.
            TedPermission.create()
                    .setPermissionListener( permissionlistener)
                    .setRationaleTitle(getString( R.string.TED_PERMISSION_NEED))
                    .setRationaleMessage( getString( R.string.TED_PERMISSION_NEED_DESC))
                    .setDeniedTitle(getString( R.string.TED_PERMISSION_SETTING_NEED))
                    .setDeniedMessage( getString( R.string.TED_PERMISSION_NEED_GO_SETTING))
                    .setGotoSettingButtonText( R.string.TED_PERMISSION_GO_SETTING)
                    .setPermissions( Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }

    }

    /**
     * System request to switch Bluetooth on. It is launched through launcher, which goes back to
     * canSearchBle when the user accepts.
     */
    Intent enableBluetoothIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
    /**
     * If Bluetooth is on, sets Connecting, forgets bonds, starts the scan and the progress ring.
     * Otherwise it asks for Bluetooth to be enabled and waits for the launcher result.
     */
    private void canSearchBle()
    {
        if ( mBtAdapter.isEnabled())
        {
            connect_state = Connect_State.Connecting;
            refreshView( connect_state);

            // Bonds are removed before each scan, so the device found is paired again from the
            // start of the sequence.
            BlueToothHelper.getInstance().removeBonding();
            startScan();
            startProgress();
        }
        else
        {

            launcher.launch(enableBluetoothIntent);
        }

    }

    /**
     * When Bluetooth is usable, it first checks that the network location provider is on and that
     * location permission is held, showing a guiding dialog for whichever is missing. When
     * Bluetooth is off, it asks for it to be enabled under SYSTEM_PERMISSIONS_BLUETOOTH, and
     * onActivityResult turns that result into checkPermission.
     */
    private void checkPermission2()
    {
        if ( canUseBluetooth())
        {
            //check location setting
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Network location being off takes priority: only the settings dialog is shown, and
            // the permission branch below is not reached in this call.
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                alertDialogBuilder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                        .setCancelable(false)
                        .setPositiveButton( getString( R.string.kSTRING_ALERT_SETTING),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(myIntent, Constants.SYSTEM_PERMISSIONS_LOCATION);
                                    }
                                })
                        .setNegativeButton(getString( R.string.kSTRING_ALERT_CANCEL),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.setTitle( getString( R.string.kSTRING_ALERT_TITLE));
                alert.show();
            }
            else if ( GeneralHelper.getInstance( this).hasLocationPermissions(this) == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                alertDialogBuilder.setTitle( getString( R.string.kSTRING_ALERT_TITLE));
                alertDialogBuilder.setMessage(getString(R.string.kSTRING_LOCATIONALLOW_GUIDE))
                        .setCancelable(false)
                        .setPositiveButton( getString( R.string.kSTRING_ALERT_OK),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // From API 29 the Bluetooth scan, advertise and connect
                                        // permissions are requested together with both location
                                        // permissions. Below that, only the two location
                                        // permissions are requested.
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            List<String> permissionStrings = new ArrayList<>();
                                            permissionStrings.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                            permissionStrings.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                            permissionStrings.add(Manifest.permission.BLUETOOTH_SCAN);
                                            permissionStrings.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                                            permissionStrings.add(Manifest.permission.BLUETOOTH_CONNECT);

                                            ActivityCompat.requestPermissions(ConnectActivity.this,
                                                    permissionStrings.toArray(new String[permissionStrings.size()]), Constants.APP_PERMISSIONS);
                                        } else {
                                            List<String> permissionStrings = new ArrayList<>();
                                            permissionStrings.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                            permissionStrings.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                                            ActivityCompat.requestPermissions(ConnectActivity.this,
                                                    permissionStrings.toArray(new String[permissionStrings.size()]),
                                                    Constants.APP_PERMISSIONS
                                            );
                                        }

                                        // The scan is stopped and Failed is drawn right after the
                                        // request is sent. The permission result does not restart
                                        // scanning, because onRequestPermissionsResult only logs.
                                        stopScan();
                                        connect_state = Connect_State.Failed;
                                        refreshView( connect_state);
                                    }
                                });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }

            checkPermissionUI();
        }
        else {
            // Enabling Bluetooth is requested only when BLUETOOTH_CONNECT is already granted.
            // Otherwise the method returns without asking.
            String action = BluetoothAdapter.ACTION_REQUEST_ENABLE;
            Intent enableBtIntent = new Intent(action);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                return;
            this.startActivityForResult(enableBtIntent, Constants.SYSTEM_PERMISSIONS_BLUETOOTH);



        }
    }

    /**
     * Always hides the permission-failure text. refreshUI, refreshView, onResume and
     * checkPermission2 all call it.
     */
    private  void checkPermissionUI()
    {
        TextView permission_fail = findViewById(R.id.connect_permission_fail);
        permission_fail.setVisibility( View.GONE);


    }

    /**
     * Loads the three font files from assets on each call and applies them to the title, subtitle,
     * info and button views.
     */
    public void refreshUI()
    {
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView connect_navititleview = findViewById(R.id.connect_navititleview);
        TextView place_titleview = findViewById(R.id.place_titleview);
        AutofitTextView connect_subtitleview = findViewById(R.id.connect_subtitleview);
        AutofitTextView connect_infotitleview = findViewById(R.id.connect_infotitleview);
        AutofitTextView connect_permission_fail = findViewById(R.id.connect_permission_fail);
        DoneButton connect_done_button = findViewById(R.id.connect_done_button);
        DoneButton connect_retry_button = findViewById(R.id.connect_retry_button);
        DoneButton redo_start_button = findViewById(R.id.connect_start_button);

        connect_navititleview.setTypeface(boldFont);
        place_titleview.setTypeface(lightFont);
        connect_subtitleview.setTypeface(regularFont);
        connect_infotitleview.setTypeface(regularFont);
        connect_permission_fail.setTypeface(regularFont);
        connect_retry_button.setTypeface(boldFont);
        redo_start_button.setTypeface(boldFont);

        checkPermissionUI();
    }


    /**
     * The exit transition is set after super.finish so that it applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Handles only APP_PERMISSIONS. Requests sent from startScan with code 34 fall outside this
     * branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == Constants.APP_PERMISSIONS) {

            // Every requested permission starts as granted and is then overwritten by the real
            // results. If grantResults is empty, the rest is skipped.
            Map<String, Integer> perms = new HashMap<>();

            for (String permission : permissions ) {
                perms.put(permission, PackageManager.PERMISSION_GRANTED);
            }

            if (grantResults.length > 0) {

                // Fill with results

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                boolean allPermissionsOK = true;

                // allPermissionsOK stays true only if each permission is granted, and once it
                // becomes false it stays false. Example: permissions [FINE, SCAN] with results [0,
                // -1] gives true and then false.
                for (String permission: permissions) {

                    if (allPermissionsOK && perms.get(permission) == PackageManager.PERMISSION_GRANTED ) {

                        allPermissionsOK = true;

                    } else {

                        allPermissionsOK = false;

                    }

                }

                if (allPermissionsOK) {

                    // All Permissions Granted

                    Log.d("퍼미션", "onRequestPermissionsResult: all permissions granted");

                } else {

                    // Permission Denied

                    StringBuilder permissionsNeededMessage = new StringBuilder("The app has not been granted permissions:\n\n");
                    // Values other than 0 (PERMISSION_GRANTED) are listed. In the example above,
                    // only SCAN is appended to the message.
                    for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                        String permission = entry.getKey();
                        Integer permissionValue = entry.getValue();
                        System.out.println("[key]:" + permission + ", [value]:" + permissionValue);
                        if (permissionValue != 0)
                        {
                            permissionsNeededMessage.append(permission).append("\n");
                        }

                    }
                    //add final line to prompt
                    permissionsNeededMessage.append("\nHence, it cannot function properly.\nPlease consider granting it this permission in phone Settings.");


                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("LifeCycle", "onStart");
    }

    /**
     * Reloads the background skin each time the screen returns, so a skin changed elsewhere is
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("LifeCycle", "onResume");

        //backgroundSkin
        initSkinImage();
        checkPermissionUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("LifeCycle", "onStop");
    }

    /**
     * Stops the scan when the screen leaves. Because mScanning becomes false, startScan's pending
     * five-second check does nothing, and the attempt ends without connecting and without drawing
     * Failed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mBtAdapter != null && mBtAdapter.isEnabled())
            stopScan();
        Log.e("LifeCycle", "onPause");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "ConnectActivity LifeCycle > onDestroy");
    }

    /**
     * Collects the GATT broadcast actions, the pairing request and the firmware and AD actions
     * into one filter.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction("not support rxtx");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_B7_FIRMWARE_VERSION");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_AD_PIN_REG");


        return intentFilter;
    }

    /**
     * Reads the adapter again and returns true only when an adapter exists and is enabled.
     */
    public boolean canUseBluetooth()
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            // Device does not support Bluetooth
            return  false;
        }
        else
        {
            if (mBtAdapter.isEnabled())
            {
                return true;
            }
            return  false;
        }
    }



    /**
     * Only the Bluetooth-enable request is handled. Whether the user accepted or cancelled,
     * checkPermission runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == Constants.SYSTEM_PERMISSIONS_BLUETOOTH) {
            if(resultCode == Activity.RESULT_OK) {
                Log.d( "bluetoot", "OK");
            }
            else {
                Log.d( "bluetoot", "Cancel");
            }
            checkPermission();
        }

    }

    /**
     * Leaves the ring at 0 with a transparent background. Looping starts only in startProgress.
     */
    public void initScanAnimation() {
        progressView = findViewById(R.id.circularProgressView);
        progressView.setProgress(0);
        progressView.setBackgroundColor(Color.TRANSPARENT);


    }

    /**
     * Posted to the UI thread so callers on any thread can use it. Nothing is loaded when the
     * stored main skin path is empty.
     */
    private void showMainBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Memory and disk caches are both skipped, so a file replaced under the same path
                // is read fresh.
                String skinDownload = GeneralHelper.getInstance(ConnectActivity.this).getMainSkinDownload();
                if (!"".equals(skinDownload)) {
                    ImageView imageview = findViewById(R.id.bg_imageview);
                    Glide.with(ConnectActivity.this)
                            .load(skinDownload)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageview);


                }
            }
        });
    }


    public void initSkinImage(){
        // A negative index means the main skin, loaded by showMainBackground. Other indexes are
        // looked up first in the downloaded member-skin metadata and then in the asset background
        // folder.
        int skinIdx = GeneralHelper.from( this).getCurrentSkinIdx();
        ImageView imageview = findViewById(R.id.bg_imageview);
        Log.d("skinIdx",""+skinIdx);
        //main
        if(skinIdx < 0){
            showMainBackground();
            return;
        }

        //downloadSkin
        JSONObject obj = DownloadHelper.getInstance( this).loadSkinMetaData(Constants.MEMBERSKIN_JSON_NAME);
        // The downloaded metadata is used only when it loaded and the member-skin download flag is
        // set. Otherwise the else branch uses asset files.
        Boolean isDownload = GeneralHelper.getInstance( this).getMemberSkinDownload();
        if(obj != null && isDownload){
            int count = 0;
            try {
                count =  obj.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
                showMainBackground();
            }

            for (int i = 0; i < count; i++)
            {
                Log.d("다운로드 확인","응응" + i);
                JSONObject backgroundInfo = null;
                try {
                    backgroundInfo =  obj.getJSONArray("images").getJSONObject(i);
                    JSONObject member = backgroundInfo.getJSONObject("member");
                    String skinName = (String)member.get("name");
                    int skinOrder =  (int)member.get("order");
                    if(skinIdx == skinOrder){
                        String skinUrl =  obj.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                        if(skinUrl != null && skinUrl.length()>0){
                            Glide.with(this).load("file://" + getFilesDir() + "/" + skinUrl).
                                    skipMemoryCache(true).
                                    diskCacheStrategy(DiskCacheStrategy.NONE).
                                    into( imageview);
                            Log.d("ConnectActivity","load from local disk");
                        }

                        return;
                    }

                } catch (JSONException e) {
                    // A malformed entry shows the main background and the loop goes on, so a later
                    // matching entry can still replace that image.
                    e.printStackTrace();
                    showMainBackground();
                }
            }
        }else{
            //default skin
            SkinImage defaultSkin = GeneralHelper.getInstance( this).getAssetFolderFile( "background",(skinIdx <= 0) ? 0 : skinIdx);
            // Here skinIdx is at least 0, because negative values returned earlier, so the asset
            // index requested is skinIdx itself. If there is no asset for it, the main background
            // is shown instead.
            if(defaultSkin != null){
                try {
                    imageview.setImageDrawable(Drawable.createFromStream( getAssets().open(defaultSkin.filePath), null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                showMainBackground();
            }
            Log.d("MainActivity","load from resource");
        }

    }

    /**
     * Same lookup as initSkinImage, with three differences: the download flag is not checked, the
     * matched backgroundName is opened from assets rather than the files directory, and a missing
     * asset skin falls back to the bg_skin_image drawable.
     */
    public void initSkinImage_org(){
        int skinIdx = GeneralHelper.from( this).getCurrentSkinIdx();

        ImageView imageview = findViewById(R.id.bg_imageview);

        //downloadSkin
        JSONObject obj = DownloadHelper.getInstance( this).loadSkinMetaData(Constants.MEMBERSKIN_JSON_NAME);
        if(obj != null){
            try {
                int count = 0;
                try {
                    count =  obj.getJSONArray("images").length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < count; i++)
                {
                    Log.d("다운로드 확인","응응" + i);
                    JSONObject backgroundInfo = null;
                    try {
                        backgroundInfo =  obj.getJSONArray("images").getJSONObject(i);
                        JSONObject member = backgroundInfo.getJSONObject("member");
                        String skinName = (String)member.get("name");
                        int skinOrder =  (int)member.get("order");
                        if(skinIdx == skinOrder){
                            String skinUrl =  obj.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                            if(skinUrl != null && skinUrl.length()>0){
                                imageview.setImageDrawable(Drawable.createFromStream( getAssets().open(skinUrl), null));
                                Log.d("MainActivity4","load from local disk");
                            }

                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            //default skin
            SkinImage defaultSkin = GeneralHelper.getInstance( this).getAssetFolderFile( "background",(skinIdx <= 0) ? 0 : skinIdx);
            if(defaultSkin != null){
                try {
                    imageview.setImageDrawable(Drawable.createFromStream( getAssets().open(defaultSkin.filePath), null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                imageview.setImageResource( R.drawable.bg_skin_image);
            }
        }

    }




    /**
     * Registered while fields are initialised, before the activity starts, as the Activity Result
     * API requires. Only RESULT_OK continues to canSearchBle; a cancelled request leaves the
     * screen as it was.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Log.e("TAG", "블루투스 검색 준비 완료!");
                    canSearchBle();


                }
            }
    );

    /**
     * Closes the screen only when no connection step is in progress. doDone relies on this, so
     * pressing it mid-pairing sets the result but stays on the screen.
     */
    public void doBack(View view)
    {
        if( connect_state != Connect_State.Connecting && connect_state != Connect_State.ConnectingSyncLv1 && connect_state != Connect_State.ConnectingSyncLv2 && connect_state != Connect_State.ConnectingSyncLv3 && connect_state != Connect_State.ConnectingSyncLv4)
            finish();

    }


    /**
     * Swallows the back key during Connecting and every ConnectingSync step. Other keys and other
     * states go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if( connect_state == Connect_State.Connecting || connect_state == Connect_State.ConnectingSyncLv1 || connect_state == Connect_State.ConnectingSyncLv2 || connect_state == Connect_State.ConnectingSyncLv3 || connect_state == Connect_State.ConnectingSyncLv4)
            {
                return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes the temp device the last device if DeviceManager still knows it, reports RESULT_OK
     * (3 when opened for the factory re-init, which MainActivity then starts), and closes unless a
     * connection is in progress.
     */
    public void doDone(View view)
    {
        GeneralHelper instance = GeneralHelper.from( this);
        Device device = DeviceManager.getInstance().findDeviceWithDeviceId( instance.getTempDevice());
        if (device != null) {
            instance.setLastDevice( device.getDeviceId());
        }
        setResult(mIsFactoryFirmwareInitializing ? Constants.RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE : Activity.RESULT_OK);
        doBack(null);
    }

    /**
     * Turns the light off through both LED-off requests, then disconnects after WAIT_PERIOD.
     */
    public void doEnd(View view)
    {
        mService.requestLedOff();
        mService.requestLedOffNew();

        addDoEndDelay();
    }

    /**
     * If mHandler is null, nothing is posted and the disconnect never happens.
     */
    private void addDoEndDelay() {
        if (mHandler != null) {
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            addDoEnd();
                        }
                    }, WAIT_PERIOD );
        }
    }

    /**
     * Clearing mLastDeviceAddress keeps onServiceConnected from dialing this device again. The
     * screen returns to Ready.
     */
    private void addDoEnd() {
        mIsForceDisconnect = true;
        mLastDeviceAddress = null;

        mService.disconnectDevice();
        connect_state = Connect_State.Ready;
        refreshView( connect_state);
    }

    /**
     * Rows of two ints: index 2r holds the code sent to the light stick through requestSetColor15,
     * and index 2r + 1 holds the colour drawn on screen. Six entries give 3 rows. randomColorMake
     * reads only the first three positions of mRandomList, so the table needs at least three rows.
     */
    int[] colorArray =  { 1, 0xFFFF0000, 10,0xFF00FF00, 20, 0xFF0000FF};
    /**
     * mRandomColorNum is the position (0–2) of the view whose colour was sent to the device.
     * mChoiseColorNum is the position the user tapped, and stays -1 until a tap.
     */
    int mRandomColorNum = -1;
    int mChoiseColorNum = -1;

    /**
     * Checks the user's colour choice. Both branches first send LED off.
     */
    public void doNext(View view)
    {
        mService.requestLedOffNew();
        // A match moves to ConnectingSyncLv3 and requests AD registration, whose reply is handled
        // in the PincodeAD case. Without a tap, -1 never equals 0–2, so the failure path runs.
        if( mChoiseColorNum ==  mRandomColorNum) {
            Log.d("test","mChoiseColorNum == mRandomColorNum true");
            connect_state = Connect_State.ConnectingSyncLv3;
            refreshView( connect_state);

            mService.requestRegisterDeviceAD();
        }
        else
        {
            Log.d("test","mChoiseColorNum == mRandomColorNum false");
            mService.requestLedOffNew();
            connect_state = Connect_State.Failed;
            refreshView( connect_state);
            showAlertViewNoTitle( getString( R.string.kSTRING_WRONG_COLOR_SELECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mIsForceDisconnect = true;
                    mLastDeviceAddress = null;

                    mService.disconnectDevice();
                    connect_state = Connect_State.Ready;
                    refreshView( connect_state);
                }
            });

        }

    }

    /**
     * Retry button. When connected, it marks Failed, disconnects, forgets bonds, and starts a new
     * scan WAIT_PERIOD later. In any other state it scans again after 1000 ms. Both paths clear
     * mLastDeviceAddress before scanning.
     */
    public void doReconnect(View view) {
        if ( connect_state == Connect_State.Connected)
        {
            connect_state = Connect_State.Failed;
            refreshView( connect_state);
            mService.disconnectDevice();
            BlueToothHelper.getInstance().removeBonding();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsForceDisconnect = true;
                            mLastDeviceAddress = null;
                            connect_state = Connect_State.Connecting;
                            refreshView( connect_state);
                            startScan();

                            startProgress();
                        }
                    }, WAIT_PERIOD);
                }
            });
        }
        else
        {
            //start connection process wait 1000ms
            // connect retry button
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsForceDisconnect = true;
                            mLastDeviceAddress = null;

                            connect_state = Connect_State.Connecting;
                            refreshView( connect_state);
                            BlueToothHelper.getInstance().removeBonding();
                            startScan();
                            startProgress();

                        }
                    }, 100 * 10);
                }
            });

        }
    }

    /**
     * Start button; goes through the permission check before any scanning.
     */
    public void doStart(View view){
        checkPermission();
    }




    /**
     * Does nothing when a loop is already running. It sets the tint, then animates from 0 to 100
     * over 1500 ms and starts again after each finish while mRepeatProgress stays true.
     */
    public void startProgress() {
        if (mRepeatProgress) {
            return;
        }
        mRepeatProgress = true;
        String groupName = GeneralHelper.getInstance( this).getKPOPGroupName();
        HashMap<String,Object> format = ServerSettingParser.getInstance().getUIFormat( groupName);
        // The server UI format wins when present: its "progress_tint_color" goes through
        // Color.parseColor, for example "#FF5FA2". Otherwise the colour is chosen by group name,
        // with white as the fallback.
        if ( format != null && format.size() > 0)
        {
            String colorString = (String) format.get("progress_tint_color");
            progressView.setProgressColor(Color.parseColor( colorString));
        }
        else
        {

            String name = GeneralHelper.getInstance( this).getKPOPGroupName();
            if ( name.equalsIgnoreCase( "ikon"))
            {

                progressView.setProgressColor( Color.rgb(255,0,0));
            }
            else if ( name.equalsIgnoreCase( "twice"))
            {
                progressView.setProgressColor( Color.rgb(255,95,162));

            }
            else if ( name.equalsIgnoreCase( "god"))
            {
                progressView.setProgressColor( Color.rgb( 0,255,255));

            }
            else
            {
                progressView.setProgressColor( Color.rgb( 255,255,255));

            }

        }
        // The ring is set back to 0 before animating, so a restart always begins from empty.
        progressView.setProgress(0);
        progressView.setProgress(100, true, 1500);


        progressView.setBackgroundAlphaEnabled(true);
        progressView.setProgressAnimationCallback(new CircularProgressView.OnProgressChangeAnimationCallback() {
            @Override
            public void onProgressChanged(float newProgress) {

            }

            // Each finished pass resets the ring and starts another 1500 ms pass until
            // stopProgress clears mRepeatProgress.
            @Override
            public void onAnimationFinished(float finishedProgress) {
                progressView.resetProgress(false);
                if ( mRepeatProgress)
                {
                    progressView.setProgress(100, true, 1500);
                }

            }
        });



    }

    /**
     * Clears the loop flag first, so the animation callback does not start another pass after the
     * reset.
     */
    public void stopProgress() {

        mRepeatProgress = false;
        progressView.resetProgress( false);


    }

    /**
     * First resets every view to a neutral layout, then shows what the given state needs. For
     * Connected, ConnectingSyncLv2 and ConnectingSyncLv4 it also sends requests to the light
     * stick, so calling it with those states repeats the requests.
     */
    public void refreshView(Connect_State state) {

        DoneButton connect_done_button = findViewById(R.id.connect_done_button);
        DoneButton connect_retry_button = findViewById(R.id.connect_retry_button);
        DoneButton redo_start_button = findViewById(R.id.connect_start_button);

        TextView place_titleview = findViewById(R.id.place_titleview);
        TextView connect_subtitleview = findViewById(R.id.connect_subtitleview);
        TextView connect_infotitleview = findViewById(R.id.connect_infotitleview);
        TextView connect_permission_fail = findViewById(R.id.connect_permission_fail);

        ImageView connect_state_imageview = findViewById(R.id.connect_state_imageview);
        DoneButton color_choise_btn = findViewById(R.id.color_choise_btn);
        DoneButton color_choise_end_btn = findViewById(R.id.color_choise_end_btn);

        LinearLayout color_choise_view = findViewById(R.id.color_choise_view);
        TextView color_choise_info = findViewById(R.id.color_choise_info);


        //reset
        connect_subtitleview.setVisibility( View.VISIBLE);
        // All buttons and optional texts start hidden or fully opaque here, so each branch only
        // turns on what its state shows.
        connect_done_button.setAlpha( 1);
        connect_retry_button.setAlpha( 1);
        redo_start_button.setAlpha( 1);
        connect_infotitleview.setVisibility( View.GONE);
        connect_permission_fail.setVisibility( View.GONE);
        connect_done_button.setVisibility( View.GONE);
        connect_retry_button.setVisibility(View.GONE);
        redo_start_button.setVisibility( View.GONE);

        color_choise_view.setVisibility( View.GONE);
        color_choise_info.setVisibility(View.GONE);
        color_choise_btn.setVisibility(View.GONE);
        color_choise_end_btn.setVisibility(View.GONE);


        if( state == Connect_State.Ready)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_bluetooth_rd);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setText( getString( R.string.kSTRING_CONNECT_START));

            place_titleview.setText( "");
            connect_subtitleview.setText( getString(R.string.kSTRING_CONNECT_MODE_READY_SUBTITLE));

        }
        else if( state == Connect_State.Connected)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_finish);
            connect_done_button.setVisibility( View.VISIBLE);
            connect_retry_button.setVisibility(View.VISIBLE);

            connect_done_button.setText( getString( R.string.kSTRING_CONNECT_CONNECTED));
            connect_retry_button.setText( getString( R.string.kSTRING_CONNECT_RETRY));


            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTED_TITLE));
            connect_subtitleview.setText( "");

            // Reaching Connected resets the retry count, stops the ring and asks for the battery.
            // Because the state is no longer Lv1, the battery reply does not lead to a firmware
            // request.
            mConnectionRetryCount = 0;
            stopProgress();
            mService.requestBattery16();
        }
        else if( state == Connect_State.Connecting)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_connect);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setAlpha( 0);

            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connect_subtitleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE));
            // startProgress returns at once when a loop is already running, so redrawing
            // Connecting does not restart a running ring.
            startProgress();

        }
        else if( state == Connect_State.ConnectingSyncLv1)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_connect);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setAlpha( 0);


            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connect_subtitleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE));

        }
        else if( state == Connect_State.ConnectingSyncLv2)
        {

            // Entering the colour step pauses RF on the light stick, shows the three colour views,
            // stops the ring and sends a new random colour.
            mService.requestLightStickSetPauseRF(10);

            connect_state_imageview.setImageResource( R.drawable.icon_connect);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setAlpha( 0);


            place_titleview.setText( "");
            connect_subtitleview.setVisibility( View.GONE);


            color_choise_btn.setVisibility( View.VISIBLE);
            color_choise_end_btn.setVisibility( View.VISIBLE);
            color_choise_view.setVisibility( View.VISIBLE);
            color_choise_info.setVisibility( View.VISIBLE);
            stopProgress();

            randomColorMake();

        }
        else if( state == Connect_State.ConnectingSyncLv3)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_connect);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setAlpha( 0);


            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connect_subtitleview.setText( getString( R.string.kSTRING_CONNECT_CREATING_KEY));

        }
        else if( state == Connect_State.ConnectingSyncLv4)
        {
            connect_state_imageview.setImageResource( R.drawable.icon_connect);
            redo_start_button.setVisibility( View.VISIBLE);
            redo_start_button.setAlpha( 0);


            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connect_subtitleview.setText( getString( R.string.kSTRING_CONNECT_CHECKING_KEY));

            GeneralHelper instance = GeneralHelper.getInstance( this);
            int pin1 = instance.getPin1( );
            int pin2 = instance.getPin2( );

            // Sends the pins stored by GeneralHelper for confirmation. The reply arrives in the
            // PincodeAD case with flag 2.
            mService.requestRegisterDeviceConfirmAD( pin1, pin2);


        }
        else if( state == Connect_State.Failed)
        {
            Log.e( "ConnectActivity", "Failed 11");
            connect_state_imageview.setImageResource( R.drawable.icon_exclam);
            connect_infotitleview.setVisibility( View.VISIBLE);
            connect_retry_button.setVisibility(View.VISIBLE);

            connect_retry_button.setText( getString( R.string.kSTRING_CONNECT_RETRY));

            place_titleview.setText( getString( R.string.kSTRING_CONNECT_MODE_FAILED_TITLE));
            connect_subtitleview.setText( "");
            connect_infotitleview.setText( getString( R.string.kSTRING_CONNECT_MODE_FAILED_INFO));
            stopProgress();
        }

        checkPermissionUI();
    }


    /**
     * Shuffles the rows, picks which of the three views holds the colour sent to the device, draws
     * the three colours, clears any highlight and resets the choice to -1. Each view's tap records
     * its position and outlines only that view's frame in its colour.
     */
    private void randomColorMake()
    {
        View color_view1 = findViewById( R.id.color_view1);
        View color_view2 = findViewById( R.id.color_view2);
        View color_view3 = findViewById( R.id.color_view3);

        LinearLayout color_view_bg1 = findViewById( R.id.color_view_bg1);
        LinearLayout color_view_bg2 = findViewById( R.id.color_view_bg2);
        LinearLayout color_view_bg3 = findViewById( R.id.color_view_bg3);

        String str =  making_lottonumber();

        // Example: mRandomList [2, 0, 1] with mRandomColorNum 1 draws colorArray[5], [1] and [3]
        // on views 1–3, and sends colorArray[0 * 2] = colorArray[0], the code of the row shown on
        // view 2.
        Random rand = new Random();
        mRandomColorNum = rand.nextInt(3);
        mChoiseColorNum = -1;

        color_view1.setBackgroundColor( colorArray[ mRandomList.get(0) * 2 + 1]);
        color_view2.setBackgroundColor( colorArray[ mRandomList.get(1) * 2 + 1]);
        color_view3.setBackgroundColor( colorArray[ mRandomList.get(2) * 2 + 1]);


        color_view_bg1.setBackgroundColor( 0);
        color_view_bg2.setBackgroundColor( 0);
        color_view_bg3.setBackgroundColor( 0);

        int a5Color = colorArray[ mRandomList.get(mRandomColorNum) * 2];
        Log.d("test", "a5Color = " + a5Color);

        // The device lights the colour of one row, and the user must tap the view showing that
        // same row for doNext to succeed.
        mService.requestSetColor15( a5Color);

        color_view1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChoiseColorNum = 0;
                LinearLayout color_view_bg1 = findViewById( R.id.color_view_bg1);
                LinearLayout color_view_bg2 = findViewById( R.id.color_view_bg2);
                LinearLayout color_view_bg3 = findViewById( R.id.color_view_bg3);

                color_view_bg1.setBackgroundColor( colorArray[ mRandomList.get(0) * 2 + 1]);
                color_view_bg2.setBackgroundColor( 0);
                color_view_bg3.setBackgroundColor( 0);
            }
        });

        color_view2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChoiseColorNum = 1;
                LinearLayout color_view_bg1 = findViewById( R.id.color_view_bg1);
                LinearLayout color_view_bg2 = findViewById( R.id.color_view_bg2);
                LinearLayout color_view_bg3 = findViewById( R.id.color_view_bg3);

                color_view_bg1.setBackgroundColor( 0);
                color_view_bg2.setBackgroundColor( colorArray[ mRandomList.get(1) * 2 + 1]);
                color_view_bg3.setBackgroundColor( 0);
            }
        });
        color_view3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChoiseColorNum = 2;
                LinearLayout color_view_bg1 = findViewById( R.id.color_view_bg1);
                LinearLayout color_view_bg2 = findViewById( R.id.color_view_bg2);
                LinearLayout color_view_bg3 = findViewById( R.id.color_view_bg3);

                color_view_bg1.setBackgroundColor( 0);
                color_view_bg2.setBackgroundColor( 0);
                color_view_bg3.setBackgroundColor( colorArray[ mRandomList.get(2) * 2 + 1]);
            }
        });
    }


    /**
     * Lists row numbers 0 to colorArray.length / 2 - 1 and shuffles them. With 6 entries that is 3
     * rows, giving for example [1, 2, 0]. The list becomes mRandomList, and the returned text is
     * that list.
     */
    private String making_lottonumber() {
        int colorTableCount = colorArray.length / 2;
        List<Integer> numList = new ArrayList<>();
        for(int i=0; i<colorTableCount; i++){
            numList.add(i);
        }
        Collections.shuffle(numList);
        mRandomList = numList;

        return numList.toString();
    }

    /**
     * Collects distinct random row numbers until there are three, so it needs at least three rows
     * in colorArray. The list's order is the HashSet's iteration order.
     */
    private String making_lottonumber_old() {

        Set<Integer> set = new HashSet<>();
        while(set.size() != 3){
            int temp = (int)(Math.random() * ((int)(colorArray.length/2)));
            set.add(temp);
        }

        List<Integer> array_list = new ArrayList<>(set);

        mRandomList = array_list;

        return array_list.toString();
    }

    /**
     * DeviceManager is emptied too, so getBestDevice only sees devices found by the current scan.
     */
    private void clearScanResults()
    {
        mScanResults.clear();
        mScanAddress.clear();
        DeviceManager.getInstance().deleteAll();
    }



    /**
     * Posted by scanLeDevice SCAN_PERIOD after the scan starts.
     */
    Runnable mCheckBLEConRunnable = new Runnable() {
        @Override
        public void run() {
            checkBLEConnection();
        }
    };

    /**
     * When no device was found, draws Failed. Otherwise it saves the best device as the last
     * device and starts a fresh attempt. processBLEConnection dials the stored temp device, not
     * the one saved here.
     */
    private void checkBLEConnection() {
        Device bestDevice = DeviceManager.getInstance().getBestDevice();
        if (bestDevice == null) {

            connect_state = Connect_State.Failed;
            Log.e( "ConnectActivity", "Failed 22");
            refreshView( connect_state);
            invalidateOptionsMenu();
        } else {
            GeneralHelper.from( this).setLastDevice( bestDevice.getDeviceId());

            mConnectionRetryCount = 0;
            mIsForceDisconnect = false;
            processBLEConnection();
        }
    }

    /**
     * Once mConnectionRetryCount reaches MAX_RETRY_COUNT, it cancels any timeout and draws Failed.
     * Otherwise it connects to the stored temp device, re-arms the 15-second timeout and
     * increments the count. Example: a count of 0 becomes 1 after this call.
     */
    private void processBLEConnection() {
        if (mConnectionRetryCount >= MAX_RETRY_COUNT) {

            if (connectionTimeoutTask !=null)
            {
                connectionTimeoutTask.stop();
                connectionTimeoutTask.cancel();
                connectionTimeoutTask = null;
            }


            connect_state = Connect_State.Failed;
            Log.e( "ConnectActivity", "Failed 33");
            refreshView( connect_state);
            invalidateOptionsMenu();

        } else {
            // Nothing is dialled when the temp device id is unknown to DeviceManager or the
            // service is not bound, yet the timeout below is still armed, so such an attempt ends
            // through BleConnectionHandler.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    GeneralHelper instance = GeneralHelper.from( ConnectActivity.this);
                    String tempDevice = instance.getTempDevice();

                    Device deviceWithId = DeviceManager.getInstance().findDeviceWithDeviceId(tempDevice);
                    if (deviceWithId != null) {
                        if ( mService != null)
                            mService.connectToDevice(deviceWithId.getBleDevice());
                    }
                }
            });

            // stop() also removes a timeout message already queued, so a late expiry of the
            // previous task cannot fail the new attempt.
            if (connectionTimeoutTask !=null)
            {
                connectionTimeoutTask.stop();
                connectionTimeoutTask.cancel();
                connectionTimeoutTask = null;
            }

            connectionTimeoutTask = new TimerTaskForBLEService();
            timer.schedule(connectionTimeoutTask, BLE_CONNECTION_TIMEOUT);

            mConnectionRetryCount = 1 + mConnectionRetryCount;
            Log.d( "devlog", "BLE Connection RetryCount : " + mConnectionRetryCount);

        }
    }

    /**
     * Returns the address with the strongest RSSI, which must be strictly above -100. Example:
     * [(A, -70), (B, -60)] gives B; a tie keeps the earlier entry; if no entry qualifies, the
     * result is "".
     */
    private String getScanAddress() {
        int maxRssi = -100;
        String address = "";
        for (ScanInfo info : mScanResults) {
            Log.d( "devlog", "Scan List address, rssi : " + info.address + ", " + info.rssi);
            if (info.rssi > maxRssi) {
                maxRssi = info.rssi;
                address = info.address;
            }
        }
        return address;
    }


    /**
     * Handles only RESULT_BLE_CONNECTION_TIMEOVER: it draws Failed, clears mLastDeviceAddress so
     * the device is not redialled, and shows the device-error alert.
     */
    public class BleConnectionHandler extends Handler {

        @Override
        public void handleMessage(Message msgObj) {
            switch (msgObj.what) {
                case Constants.RESULT_BLE_CONNECTION_TIMEOVER:
                    connect_state = Connect_State.Failed;
                    Log.e( "ConnectActivity", "Failed 55");
                    refreshView( connect_state);
                    invalidateOptionsMenu();

                    mLastDeviceAddress = null;

                    showConfirmView(getString(R.string.kSTRING_ALERT_TITLE),
                            getString(R.string.kSTRING_COMMON_DEVICE_ERROR), ConnectActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("test","confirm  test mode ended");
                                }
                            });

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * run executes on the Timer thread and only posts the timeout message. stop removes that
     * message if it is still queued. Callers pair stop() with cancel(), which keeps a task that
     * has not fired from running.
     */
    private class TimerTaskForBLEService extends TimerTask {

        public TimerTaskForBLEService() {
            super();
        }

        @Override
        public void run() {
            processConnectionTimeOver();
        }

        public void stop() {
            processConnectionTimeOverRemove();
        }
    }

    /**
     * Scan on the pre-Lollipop adapter API. Enabling is ignored while a scan runs; otherwise it
     * clears results, schedules checkBLEConnection after SCAN_PERIOD and starts. Disabling stops
     * only a running scan.
     */
    private void scanLeDevice(final boolean enable) {

        if (enable) {

            if (mScanning) return;


            clearScanResults();

            // Any earlier check is removed first, so only one checkBLEConnection is pending per
            // scan.
            if ( mHandler != null ) {
                mHandler.removeCallbacks(mCheckBLEConRunnable);
                mHandler.postDelayed(mCheckBLEConRunnable, SCAN_PERIOD);
            }
            lastDeviceAddress = GeneralHelper.from( this).getLastDevice();
            mScanning = true;
            mBtAdapter.startLeScan( mLeScanCallback);
        } else {

            if ( mScanning == false)
            {
                return;
            }
            mScanning = false;
            mBtAdapter.stopLeScan( mLeScanCallback);

        }
        invalidateOptionsMenu();
    }

    /**
     * Shows a toast and returns while a scan is already running. Otherwise it checks permissions,
     * clears old results, starts a filtered scan, and five seconds later connects to the best
     * device or draws Failed.
     */
    private void startScan() {

        if( mScanning)
        {
            Toast.makeText( getApplicationContext(), getString( R.string.kSTRING_NOW_SCANNING), Toast.LENGTH_SHORT).show();
            return;
        }
        // From API 31, fine location, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked in that
        // order. The first one missing returns without scanning. A request under code 34 is sent
        // only when no rationale should be shown; when a rationale is due, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if ( ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {


                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {


                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                            34);
                }
                return;

            }
            else
            {
                //blescan
                if( ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.BLUETOOTH_SCAN)) {


                    }
                    else
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                                34);

                        stopScan();
                    }
                    return;



                }
                else
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {


                        }
                        else
                        {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);

                            stopScan();
                        }
                        return;


                    }
                }

            }

        }
        else
        {
            // Below API 31 only fine location is checked, with the same rationale rule.
            if ( ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {


                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {


                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            34);
                }
                return;

            }


        }


        clearScanResults();


        // Scan settings are built only from API 23. On API 21–22 null is passed, so the platform
        // defaults apply. Low latency with no report delay delivers each match at once to
        // onScanResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScanSettings scanSettings = null;


            List<ScanFilter> filters = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build();
            }

            // One ScanFilter per search name, matching the advertised device name. The callbacks
            // then check the name again, ignoring case.
            if (filters == null) {
                filters = new ArrayList<>();
                for( String searchName : BlueToothHelper.getInstance().searchNames) {
                    ScanFilter filter = new ScanFilter.Builder()
                            .setDeviceName(searchName)
                            .build();
                    filters.add( filter);
                }
            }


            // The scanner is null while Bluetooth is off. No scan runs then, but mScanning is
            // still set and the five-second check below still runs.
            BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
            if (scanner != null)
                scanner.startScan(filters, scanSettings, mScanCallback);

        } else {
            mBtAdapter.startLeScan( mLeScanCallback);
        }

        mScanning = true;

        // Runs on the main thread after SCAN_PERIOD and acts only if mScanning is still true. A
        // stopScan in between, for example from onPause or a connection change, cancels the
        // outcome. The best device is stored as the temp device that processBLEConnection dials.
        new Handler().postDelayed(()->{
            if( mScanning)
            {
                stopScan();
                Device bestDevice = DeviceManager.getInstance().getBestDevice();
                if (bestDevice == null) {

                    connect_state = Connect_State.Failed;
                    Log.e( "ConnectActivity", "Failed Connection");
                    refreshView( connect_state);
                    invalidateOptionsMenu();
                } else {
                    GeneralHelper.from( this).setTempDevice( bestDevice.getDeviceId());

                    mConnectionRetryCount = 0;
                    mIsForceDisconnect = false;
                    processBLEConnection();
                }

            }
        }, SCAN_PERIOD);
    }



    /**
     * Keeps only devices with a name, an RSSI above -80 dBm and a name equal, ignoring case, to a
     * search name; those go into DeviceManager. Example: -79 is kept and -80 is dropped.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bleDevice = result.getDevice();
            String name = bleDevice.getName();
            int rssiDevice = result.getRssi();
            if ( name != null && rssiDevice > -80) {
                for( String searchName : BlueToothHelper.getInstance().searchNames) {
                    if ( searchName.equalsIgnoreCase( name) ) {
                        DeviceManager.getInstance().insertDevice( bleDevice, rssiDevice);
                        return;
                    }
                }
            }

        }

        // Batched results pass through the same filter one by one. A device is inserted once per
        // result, at the first matching name.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                BluetoothDevice bleDevice = result.getDevice();
                String name = bleDevice.getName();
                int rssiDevice = result.getRssi();
                if ( name != null && rssiDevice > -80) {
                    for( String searchName : BlueToothHelper.getInstance().searchNames) {
                        if ( searchName.equalsIgnoreCase( name) ) {
                            DeviceManager.getInstance().insertDevice( bleDevice, rssiDevice);
                            break;
                        }
                    }
                }
            }
        }

        // A failed scan is not reported. mScanning stays true until the five-second check runs and
        // finds no new device.
        @Override
        public void onScanFailed(int errorCode) {
        }
    };


    /**
     * The flag is cleared before stopping, so the pending check in startScan is disarmed even when
     * there is no scanner.
     */
    private void stopScan() {
        mScanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
            // the scanner is null while Bluetooth is off
            if (scanner != null)
                scanner.stopScan(mScanCallback);
        } else {
            mBtAdapter.stopLeScan( mLeScanCallback);
        }

    }

    /**
     * Legacy scan callback with the same name and RSSI filter. It also parses the advertised
     * service UUIDs to log whether the device offers the 1010 or the 1020 UART service, then
     * inserts the device either way.
     */
    private class LeScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {

            if (bleDevice.getName() == null || rssi <= -80) {
                return;
            }

            for( int i = 0; i < BlueToothHelper.getInstance().searchNames.size(); i++) {
                if ( BlueToothHelper.getInstance().searchNames.get(i).equalsIgnoreCase(bleDevice.getName())) {

                    Log.d( "mymy", "insertDevice:"+ bleDevice.getName());
                    if (BlueToothHelper.getInstance().parseUUIDs( scanRecord).contains( UART_UUID_1010))
                    {
                        Log.d( "mymy", "this device is 1010:"+ bleDevice.getName());

                    }
                    else if (BlueToothHelper.getInstance().parseUUIDs( scanRecord).contains( UART_UUID_1020))
                    {
                        Log.d( "mymy", "this device is 1020:"+ bleDevice.getName());

                    }
                    DeviceManager.getInstance().insertDevice( bleDevice, rssi);
                    return;
                }
            }
        }
    }

    /**
     * Legacy scan callback used by scanLeDevice and by startScan below API 21. It moves each
     * result to the UI thread before filtering and inserting, using the same name and RSSI rules
     * as mScanCallback.
     */
    private 	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan( final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Log.d( "mymy", "onLeScan run, name : " + device.getName() + ", " + device.getAddress() + ", " + rssi);
                    Log.d( "mymy", "bond state : " + device.getBondState());
                    Log.d( "mymy", "scan uuid : " + scanRecord.toString());


                    if (device.getName() == null || rssi <= -80) {
                        return;
                    }

                    for( int i = 0; i < BlueToothHelper.getInstance().searchNames.size(); i++) {
                        if ( BlueToothHelper.getInstance().searchNames.get(i).equalsIgnoreCase(device.getName())) {

                            DeviceManager.getInstance().insertDevice( device, rssi);
                            return;

                        }
                    }
                }
            });
        }
    };

    /**
     * Redials the address passed in the intent when the service binds. It skips the call when the
     * link is already connected or no address was given. Otherwise it draws Connecting, arms the
     * 15-second timeout and connects by address on the UI thread.
     */
    @Override
    protected void onServiceConnected() {

        if (( mService != null) && (mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED))
            return;

        if( mLastDeviceAddress == null)
            return;

        connect_state = Connect_State.Connecting;
        refreshView( connect_state);




        // The timeout is re-armed here in the same way as in processBLEConnection, so only one
        // task is ever pending.
        if (connectionTimeoutTask !=null)
        {
            connectionTimeoutTask.stop();
            connectionTimeoutTask.cancel();
            connectionTimeoutTask = null;
        }

        connectionTimeoutTask = new TimerTaskForBLEService();
        timer.schedule(connectionTimeoutTask, BLE_CONNECTION_TIMEOUT);

        if ( mLastDeviceAddress != null)
        {
            connect_state = Connect_State.Connecting;
            refreshView( connect_state);

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mService.connectWithAddress( mLastDeviceAddress);

                }
            });
        }



    }

    @Override
    protected void onServiceDisconnected() {

    }



    /**
     * Routes every service message. Connection changes and replies from the light stick drive
     * connect_state. The upgrade, RWCP and MTU messages are only described in stringBuilder,
     * except UPGRADE_REQUEST_CONFIRMATION, which is answered.
     */
    @Override
    protected void handleMessageFromService(Message msg) {
        StringBuilder stringBuilder = new StringBuilder( "Handle a message from BLE service: ");
        boolean value = false;
        String state = "UNKNOWN";

        switch(msg.what) {

            // The state change is applied before the label is logged, so the screen updates even
            // for values without a label.
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                int connectionValue = (int)msg.obj;
                onConnectionStateHasChanged(connectionValue);
                if (connectionValue == BluetoothProfile.STATE_CONNECTED) {
                    state = "CONNECTED";
                } else if (connectionValue == BluetoothProfile.STATE_CONNECTING) {
                    state = "CONNECTING";
                } else if (connectionValue == BluetoothProfile.STATE_DISCONNECTING) {
                    state = "DISCONNECTING";
                } else if (connectionValue == BluetoothProfile.STATE_DISCONNECTED) {
                    state = "DISCONNECTED";
                }
                stringBuilder.append("CONNECTION_STATE_HAS_CHANGED: ").append(state);
                Log.d( TAG, stringBuilder.toString());
                break;
            // All three support messages move to ConnectingSyncLv1, which the battery case needs
            // before it asks for firmware. Only the band message also stops the scan here.
            case MessageType.LIGHTSTICK_BAND_SUPPORT:
                Log.d( "", "LIGHT STICK BAND SUPPORTED");
                connect_state = Connect_State.ConnectingSyncLv1;
                refreshView( connect_state);

                stopScan();

                break;
            //process connect with 1020
            case MessageType.LIGHTSTICK_1020_SUPPORT:
                Log.d( "", "LIGHT STICK 1020 SUPPORTED");

                connect_state = Connect_State.ConnectingSyncLv1;
                refreshView( connect_state);

                break;

            //process connect with 1010
            case MessageType.LIGHTSTICK_1010_SUPPORT:
                Log.d( "", "LIGHT STICK 1010 SUPPORTED");
                connect_state = Connect_State.ConnectingSyncLv1;
                refreshView( connect_state);

                break;

            case MessageType.GAIA_SUPPORT:
                value = (int) msg.obj == 1;
                stringBuilder.append("GAIA_SUPPORT: ").append(value);
                break;
            case MessageType.UPGRADE_SUPPORT:
                value = (int) msg.obj == 1;
                stringBuilder.append("UPGRADE_SUPPORT: ").append(value);
                break;

            // AD reply. The packet becomes hex tokens, one per byte, so byte i is token i: byte 3
            // is the result, byte 4 the flag, and bytes 5 and 6 the pins. A null packet returns
            // without logging. The packet needs at least 7 bytes.
            case MessageType.LightStickControlCommand_PincodeAD:
                Log.d("ConnectActivity", "recv AD");

                byte[] adPacket = (byte[])msg.obj;
                if(adPacket == null)
                    return;
                StringBuilder adHex = new StringBuilder(adPacket.length);
                for(byte b : adPacket){
                    adHex.append(String.format("%02X ", b));
                }
                Log.d("ConnectActivity 문자열3 : ", String.valueOf(adHex));
                String strAD = new String(adHex);
                // Example: bytes .. .. .. 01 01 0A 14 give result 1, flag 1, pin1 10 and pin2 20.
                String[] adTokens = strAD.split(" ");

                mADPinReg = strAD;


                Integer result = Integer.parseInt( String.valueOf(adTokens[3]), 16);
                Integer startOrEndFlag = Integer.parseInt( String.valueOf(adTokens[4]), 16);
                Integer pin1Num = Integer.parseInt( String.valueOf(adTokens[5]), 16);
                Integer pin2Num = Integer.parseInt( String.valueOf(adTokens[6]), 16);
                String data = result.toString();
                String flag = startOrEndFlag.toString();
                String pin1 = pin1Num.toString();
                String pin2 = pin2Num.toString();

                // Flag 1 answers the registration request from doNext. Result 1 stores both pins
                // and moves to Lv4, whose refreshView sends them for confirmation. Result 0
                // disconnects, draws Failed and alerts; confirming the alert returns to Ready.
                // Other results change nothing.
                if ( Integer.parseInt( flag) == 1)
                {
                    if ( Integer.parseInt( data) == 1)
                    {
                        GeneralHelper instance = GeneralHelper.getInstance( this);
                        instance.setPin1( Integer.parseInt( pin1));
                        instance.setPin2( Integer.parseInt( pin2));

                        connect_state = Connect_State.ConnectingSyncLv4;
                        refreshView( connect_state);
                    }

                    if ( Integer.parseInt( data) == 0)
                    {
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;

                        mService.disconnectDevice();
                        connect_state = Connect_State.Failed;
                        refreshView( connect_state);

                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV3_FAIL), this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                connect_state = Connect_State.Ready;
                                refreshView( connect_state);
                            }
                        });

                    }




                }
                Log.d("ConnectActivity 문자열4 : ", "data1 = " + data);


                // Flag 2 answers the pin confirmation from Lv4. Result 1 means Connected. Results
                // 2, 3 and 4 each disconnect with their own alert, and confirming it returns to
                // Ready. Any other flag or result leaves the state unchanged.
                if ( Integer.parseInt( flag) == 2)
                {
                    if ( Integer.parseInt( data) == 1)
                    {
                        connect_state = Connect_State.Connected;
                        refreshView( connect_state);
                    }

                    if ( Integer.parseInt( data) == 2)
                    {
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;

                        mService.disconnectDevice();
                        connect_state = Connect_State.Failed;
                        refreshView( connect_state);

                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL2), this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                connect_state = Connect_State.Ready;
                                refreshView( connect_state);
                            }
                        });


                    }

                    if ( Integer.parseInt( data) == 3)
                    {
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;

                        mService.disconnectDevice();
                        connect_state = Connect_State.Failed;
                        refreshView( connect_state);

                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL3), this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                connect_state = Connect_State.Ready;
                                refreshView( connect_state);
                            }
                        });


                    }

                    if ( Integer.parseInt( data) == 4)
                    {
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;

                        mService.disconnectDevice();
                        connect_state = Connect_State.Failed;
                        refreshView( connect_state);

                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL4), this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                connect_state = Connect_State.Ready;
                                refreshView( connect_state);
                            }
                        });



                    }



                }

                break;

            case MessageType.LightStickControlCommand_GetSeatC3:
                Log.d("ConnectActivity", "recv get seat");

                break;

            case MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5:

            case MessageType.LightStickControlCommand_TurnOnColorForPinCode15:
                Log.d("ConnectActivity", "recv A5");

                break;

            // Battery reply. Token 3 is the raw level, so the reply needs at least 4 bytes. The
            // level is converted with the Nordic or the general table depending on the connected
            // model. With the Protocol check type, which is set on every new link, an alert
            // appears only at or below Constants.BATTERY_LOW_VALUE, and while pairing (the 1010
            // and 1020 services ask the battery first) the sequence moves on to the firmware
            // version request. With the Menu type the percentage is always shown.
            case MessageType.LightStickControlCommand_Battery16:
            case MessageType.LightStickControlCommand_Battery_Response17:
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3: {
                Log.d("ConnectActivity", "connect activity > recv B2");
                byte[] batteryPacket = (byte[]) msg.obj;
                if (batteryPacket != null) {

                    StringBuilder batteryHex = new StringBuilder(batteryPacket.length);
                    for (byte b : batteryPacket) {
                        batteryHex.append(String.format("%02X ", b));
                    }

                    Log.d("ConnectActivity 문자열1 : ", String.valueOf(batteryHex));

                    String[] batteryTokens = new String(batteryHex).split(" ");
                    if (GeneralHelper.getInstance(this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol)) {
                        int batteryLevel = Integer.parseInt(batteryTokens[3], 16);
                        int percentValue;
                        if (GeneralHelper.getInstance(this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {
                            percentValue = GeneralHelper.getInstance(this).getNordicPercentValue(batteryLevel);
                        } else {
                            percentValue = GeneralHelper.getInstance(this).getPercentValue(batteryLevel);
                        }
                        if (percentValue <= Constants.BATTERY_LOW_VALUE) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_WARNING), this);
                        }
                        if (connect_state == Connect_State.ConnectingSyncLv1) {
                            mService.requestFirmwareVersion18();
                        }
                    } else if (GeneralHelper.getInstance(this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu)) {
                        int batteryLevel = Integer.parseInt(batteryTokens[3], 16);
                        int percentValue;
                        if (GeneralHelper.getInstance(this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {
                            percentValue = GeneralHelper.getInstance(this).getNordicPercentValue(batteryLevel);
                        } else {
                            percentValue = GeneralHelper.getInstance(this).getPercentValue(batteryLevel);
                        }

                        String batteryMessage = getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + percentValue + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX);
                        showAlertView(batteryMessage, getString(R.string.kSTRING_ALERT_BATTERY_INFO), this);
                    }
                }

                break;
            }

            // First firmware reply, requested from the battery case during Lv1.
            case MessageType.LightStickControlCommand_Firmware18:
            case MessageType.LightStickControlCommand_FirmwareB4: {
                Log.d("ConnectActivity", "connect > recv B4");
                byte[] firmwarePacket = (byte[]) msg.obj;
                if (firmwarePacket == null)
                    return;

                StringBuilder firmwareHex = new StringBuilder(firmwarePacket.length);
                for (byte b : firmwarePacket) {
                    firmwareHex.append(String.format("%02X ", b));
                }

                Log.d("ConnectActivity 문자열2 : ", String.valueOf(firmwareHex));

                String[] firmwareTokens = new String(firmwareHex).split(" ");

                // Takes only the second hex digit of bytes 3 and 4. Example: bytes 0x12 and 0x05
                // give tokens "12" and "05", so the version is "2.5". The packet needs at least 5
                // bytes.
                mB7FirmwareVersion = Integer.parseInt(String.valueOf(firmwareTokens[3].charAt(1)).trim(), 16) + "." + Integer.parseInt(String.valueOf(firmwareTokens[4].charAt(1)), 16);

                GeneralHelper.getInstance(this).setDeviceFirmwareVersion(mB7FirmwareVersion);
                // Asks for firmware together with seat data. That reply decides the pairing path
                // in the case below.
                mService.requestFirmwareVersionAndSeat21();

                break;
            }

            // Firmware-and-seat reply. It rebuilds the version the same way, reads the seat values
            // from bytes 10 and 11, so the packet needs at least 12 bytes, and compares them with
            // the stored pins.
            case MessageType.LightStickControlCommand_Firmware21:
            case MessageType.LightStickControlCommand_FirmwareB7: {
                byte[] seatPacket = (byte[]) msg.obj;
                if (seatPacket == null)
                    return;

                StringBuilder seatHex = new StringBuilder(seatPacket.length);
                for (byte b : seatPacket) {
                    seatHex.append(String.format("%02X ", b));
                }

                Log.d("ConnectActivity 문자열2 : ", String.valueOf(seatHex));

                String[] seatTokens = new String(seatHex).split(" ");

                mB7FirmwareVersion = Integer.parseInt(String.valueOf(seatTokens[3].charAt(1)).trim(), 16) + "." + Integer.parseInt(String.valueOf(seatTokens[4].charAt(1)), 16);

                Log.d("ConnectActivity", "mB7FirmwareVersion = " + mB7FirmwareVersion);

                Integer recvSeat1 = Integer.parseInt(String.valueOf(seatTokens[10]), 16);

                Integer recvSeat2 = Integer.parseInt(String.valueOf(seatTokens[11]), 16);

                String strRecvSeat1 = recvSeat1.toString();
                String strRecvSeat2 = recvSeat2.toString();

                GeneralHelper instance = GeneralHelper.getInstance(this);

                int savedPin1 = instance.getPin1();
                int savedPin2 = instance.getPin2();

                // initCond1 means no pins are stored yet (both 0). initCond2 and initCond3 mean
                // the device reports both seats as 0 or both as 255.
                boolean initCond1 = savedPin1 == 0 && savedPin2 == 0;
                boolean initCond2 = Integer.parseInt(strRecvSeat1) == 0 && Integer.parseInt(strRecvSeat2) == 0;
                boolean initCond3 = Integer.parseInt(strRecvSeat1) == 255 && Integer.parseInt(strRecvSeat2) == 255;

                // Only when the device seats equal the stored pins, and those are not the blank
                // case, does pairing go straight to Lv4 confirmation. Example: stored 10/20 with
                // received 10/20 gives Lv4; stored 0/0 with received 0/0 or 255/255 gives Lv2.
                if (savedPin1 == Integer.parseInt(strRecvSeat1) && savedPin2 == Integer.parseInt(strRecvSeat2)) {
                    if ( initCond1 && (initCond2 || initCond3))
                    {
                        Log.d( "ConnectActivity", "b7 case1");
                        connect_state = Connect_State.ConnectingSyncLv2;
                        refreshView( connect_state);
                    }
                    else
                    {
                        Log.d( "ConnectActivity", "b7 case2");
                        connect_state = Connect_State.ConnectingSyncLv4;
                        refreshView( connect_state);
                    }

                } else {
                    // When the seats differ from the stored pins, both branches lead to the colour
                    // step (Lv2).
                    if ( initCond1 && (initCond2 || initCond3))
                    {
                        //color choice mode
                        connect_state = Connect_State.ConnectingSyncLv2;
                        refreshView( connect_state);
                    }
                    else
                    {
                        connect_state = Connect_State.ConnectingSyncLv2;
                        refreshView( connect_state);
                    }


                }

                break;
            }

            case MessageType.LightStickControlCommand_SetControlC5:
                Log.d("ConnectActivity", "recv C5");

                break;
            case MessageType.LightStickControlCommand_GetControlC6:
                Log.d("ConnectActivity", "recv C6");

                break;
            case MessageType.LightStickControlCommand_SetControlC7:
                Log.d("ConnectActivity", "recv C7");

                break;
            case MessageType.LightStickControlCommand_GetControlC8:
                Log.d("ConnectActivity", "recv C8");

                break;
            case MessageType.LightStickControlCommand_SetControlC9:
                Log.d("ConnectActivity", "recv C9");

                break;
            case MessageType.LightStickControlCommand_GetControlCA:
                Log.d("ConnectActivity", "recv CA");

                break;


            case MessageType.UPGRADE_ERROR:
                stringBuilder.append("UPGRADE_ERROR");

                break;
            case MessageType.UPGRADE_FINISHED:

                stringBuilder.append("UPGRADE_FINISHED");
                break;
            case MessageType.UPGRADE_REQUEST_CONFIRMATION:
                // The upgrade manager asks for confirmation. askForConfirmation replies with true
                // for the types it knows.
                int askedConfirmation = (int) msg.obj;
                askForConfirmation(askedConfirmation);
                stringBuilder.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(askedConfirmation);
                break;
            case MessageType.UPGRADE_STEP_HAS_CHANGED:
                int step = (int) msg.obj;
                stringBuilder.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(step));
                break;
            case MessageType.UPGRADE_UPLOAD_PROGRESS:
                stringBuilder.append("UPGRADE_UPLOAD_PROGRESS");
                break;
            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                stringBuilder.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;
            case MessageType.RWCP_SUPPORTED:
                boolean supported = (boolean) msg.obj;
                stringBuilder.append("RWCP_SUPPORTED: ").append(supported);


                break;
            case MessageType.RWCP_ENABLED:
                boolean isRWCPEnabled = (boolean) msg.obj;
                stringBuilder.append("RWCP_ENABLED: ").append(isRWCPEnabled);

                break;
            case MessageType.TRANSFER_FAILED:
                stringBuilder.append("TRANSFER_FAILED");

                break;
            case MessageType.MTU_SUPPORTED:
                boolean isMTUSupported = (boolean) msg.obj;
                stringBuilder.append("MTU_SUPPORTED: ").append(isMTUSupported);

                break;
            case MessageType.MTU_UPDATED:
                int newMTUSize = (int) msg.obj;
                stringBuilder.append("MTU_UPDATED: size=").append(newMTUSize);

                break;
            default:
                stringBuilder.append("UNKNOWN MESSAGE: ").append(msg);

                break;
        }

    }

    /**
     * Drops a timeout message that was posted but not handled yet.
     */
    private void processConnectionTimeOverRemove() {
        if ( mConnectionHandler != null)
            mConnectionHandler.removeMessages( Constants.RESULT_BLE_CONNECTION_TIMEOVER);
    }

    /**
     * Posts the timeout to mConnectionHandler, which handles it on the main thread.
     */
    private void processConnectionTimeOver() {
        if ( mConnectionHandler != null)
            mConnectionHandler.sendEmptyMessage( Constants.RESULT_BLE_CONNECTION_TIMEOVER);
    }

    /**
     * Reports the new link state to ConnectionManager, then updates the screen. A disconnect
     * during any in-progress step stops the ring and shows an alert that returns to Ready;
     * otherwise it returns to Ready at once. The scan is stopped in both cases.
     */
    private void onConnectionStateHasChanged( int newState ) {
        ConnectionManager.getInstance().setConnectionState( newState);

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            if ( connect_state == Connect_State.Connecting || connect_state == Connect_State.ConnectingSyncLv1 || connect_state == Connect_State.ConnectingSyncLv2 || connect_state == Connect_State.ConnectingSyncLv3 || connect_state == Connect_State.ConnectingSyncLv4)
            {
                stopProgress();
                showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_FAILED), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        connect_state = Connect_State.Ready;
                        refreshView( connect_state);
                    }
                });
            }
            else
            {
                connect_state = Connect_State.Ready;
                stopProgress();
                refreshView( connect_state);


            }

            stopScan();


        } else if (newState == BluetoothProfile.STATE_CONNECTING) {

            // Only the state value changes; the screen is not redrawn until the next refreshView.
            connect_state = Connect_State.Connecting;

        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A live link ends the pending timeout, so BleConnectionHandler will not fail this
            // attempt.
            if (connectionTimeoutTask !=null)
            {
                connectionTimeoutTask.stop();
                connectionTimeoutTask.cancel();
                connectionTimeoutTask = null;
            }

            GeneralHelper instance = GeneralHelper.getInstance( this);
            // Each new link resets the battery check to Protocol, so the battery case treats
            // replies as part of pairing and raises an alert only when the level is low.
            instance.batteryCheckType = GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol;


            // refreshView for Connecting calls startProgress again, so the ring stops here and
            // then restarts from 0.
            connect_state = Connect_State.Connecting;
            stopProgress();
            refreshView( connect_state);

            stopScan();

        }
    }



    /**
     * Read from the intent in onCreate. doDone reports RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE
     * instead of RESULT_OK when it is set.
     */
    boolean mIsFactoryFirmwareInitializing = false;

    /**
     * Answers true for transfer-complete, commit, in-progress and type 4. Any other type gets no
     * reply.
     */
    private void askForConfirmation(int type) {
        switch (type) {
            case GaiaUpgradeManager.CONFIRMATION_TRANSFER_COMPLETE:
                Log.d( TAG, "TRANSFER_COMPLETE");
                mService.sendConfirmation(type, true);
                break;
            case GaiaUpgradeManager.CONFIRMATION_COMMIT:
                mService.sendConfirmation(type, true);
                break;
            case GaiaUpgradeManager.CONFIRMATION_IN_PROGRESS:
                mService.sendConfirmation(type, true);
                Log.d( TAG, "IN_PROGRESS");
                break;
            case 4:
                mService.sendConfirmation(type, true);
                break;

        }
    }
}
