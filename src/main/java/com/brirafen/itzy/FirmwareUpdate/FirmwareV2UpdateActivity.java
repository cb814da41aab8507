/*
 * Runs a firmware upgrade on the last-connected Bluetooth device and reports the result. Once the
 * base activity reports its service connected, the device's LED is switched off and the firmware
 * file is downloaded in the background, from the regular or factory URL chosen by an intent flag.
 * When the download succeeds, the saved file is handed to the service to start the upgrade.
 * Service messages then drive the on-screen progress, confirm prompts automatically, switch on
 * RWCP or maximum MTU when the device reports them, and end in statistics plus a success or
 * failure alert. Touches and the back key stay blocked until one of those alerts is shown.
 */
package com.brirafen.itzy.FirmwareUpdate;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.BlueToothHelper;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.OTAU.OtaUpdateManager;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.gaia.GaiaUpgradeManager;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

/**
 * Builds on ModelActivity, which supplies mService and calls the overridden hooks
 * handleMessageFromService, onServiceConnected and onServiceDisconnected. All upgrade state lives
 * in the fields below and is filled in onCreate or by the download task.
 */
public class FirmwareV2UpdateActivity extends ModelActivity {

    /**
     * Message code that TimerTaskForUpdateService posts through mUpdateHandler. OTAUpdateHandler
     * reacts only to this code, by showing the failure alert.
     */
    public final static int RESULT_OTA_UPDATE_TIMEOVER = 1;
    /**
     * Intent extra keys read in onCreate. The path extra is appended to a base download URL, and
     * the name extra is both the download target name and the file looked up under the app's files
     * directory.
     */
    public static final String FIRMWARE_FILE_NAME = "FIRMWARE_FILE_NAME";
    public static final String FIRMWARE_FILE_PATH = "FIRMWARE_FILE_PATH";

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_SCAN_DEVICES = 2;
    private static final int REQUEST_CHOOSE_IMAGE_FILE = 3;
    private static final String TAG = "UpdateActivity";

    private final static int OTA_UPDATE_INIT_TIMEOUT       = 30000;    //milli-sec
    private final static int OTA_UPDATE_RAW_TIMEOUT        = 10000;    //milli-sec
    private final static int OTA_UPDATE_FILE_DOWN_TIMEOUT  = 120000;   //milli-sec

    private static final int DEFAULT_CS_VERSION = 0;
    private static final int MAX_CS_KEY_NUMBER = 100;

    private BluetoothDevice mBleDevice = null;
    private String mBtAddress;

    private static Timer timer = new Timer();
    private static TimerTaskForUpdateService updateTimeoutTask;

    public static final String FACTORY_FIRMWARE_INITIALIZING = "";

    Button mDownloadBtn;

    private String mEncryptionRoot;
    private String mIdentityRoot;
    private String mFirmwareFileName;
    private String mFirmwareFilePath;
    /**
     * Old and new version strings taken from the intent; both are sent unchanged with every
     * statistics call.
     */
    private String mOldFirmware;
    private String mNewFirmware;

    private static final int MESSAGE_UNKNOWN = -1;
    private OTAUpdateHandler mUpdateHandler;

    private TextView mOTADescriptionView;

    private Handler mHandler;


    /**
     * Stays null until the download task succeeds and getFileFromPath sets it; startUpgrade does
     * nothing while it is null.
     */
    private File mFile;

    private int mCrystalTrim = -1;

    private int mMessageLine = 0;
    public static final String FIRMWARE_NEW_VER = "FIRMWARE_NEW_VER";
    public static final String FIRMWARE_OLD_VER = "FIRMWARE_OLD_VER";

    /**
     * Chooses the factory download URLs and the factory statistics endpoint instead of the regular
     * ones; it defaults to false when the intent lacks the extra.
     */
    boolean mIsFactoryFirmwareInitializing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Entry animation; finish() plays the matching exit pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.activity_firmwarev2update);

        Intent intent = getIntent();
        if( intent != null ) {
            mFirmwareFileName = intent.getStringExtra(FIRMWARE_FILE_NAME);
            mFirmwareFilePath = intent.getStringExtra(FIRMWARE_FILE_PATH);
            mIsFactoryFirmwareInitializing = intent.getBooleanExtra(FACTORY_FIRMWARE_INITIALIZING, false);
        }
        mOldFirmware = getIntent().getStringExtra(FIRMWARE_OLD_VER);
        mNewFirmware = getIntent().getStringExtra(FIRMWARE_NEW_VER);

        // Builds the screen and blocks touches before the device is looked up, so the user cannot
        // interact at any point before an alert is shown.
        refreshUI();

        // Address of the last device remembered by GeneralHelper; the upgrade targets this device.
        mBtAddress = GeneralHelper.from(this).getLastDevice();
        Log.d(TAG, "address: " + mBtAddress);

        BluetoothManager btManager = (BluetoothManager)this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address, so a stored address is required here.
        mBleDevice = btAdapter.getRemoteDevice(mBtAddress);

        OtaUpdateManager.initialize(this);


        mMessageLine = 0;



        // Both handlers are created here, on the thread running onCreate, so messages posted to
        // them from other threads are handled on that thread.
        mUpdateHandler = new OTAUpdateHandler();
        mHandler = new Handler();

    }

    @Override
    public void finish() {
        super.finish();
        // The transition must be overridden right after super.finish() to replace the default exit
        // animation.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void refreshUI()
    {
        // Keeps the display on so the upgrade is not interrupted by sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Makes the whole window ignore touches; showAlertUpdate and the finish dialog are the
        // only places that clear this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        /**************************************************************************************
         *     TYPE FACE                                                                      *
         **************************************************************************************/
        Typeface type_light = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface type_middle = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface type_bold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        /**************************************************************************************
         *     Circular Progress View Color                                                   *
         **************************************************************************************/
        CircularProgressBar progressBar = findViewById(R.id.update_progressview);
        // The tint comes from server settings for the current group; with no or empty settings the
        // bar keeps its layout color.
        String kpopGroupName = GeneralHelper.getInstance(this).getKPOPGroupName();
        HashMap<String, Object> result = ServerSettingParser.getInstance().getUIFormat(kpopGroupName);
        if (result != null && result.size() > 0) {
            // Color.parseColor throws IllegalArgumentException if the configured value is not a
            // recognised color string.
            progressBar.setColor(Color.parseColor((String) result.get("progress_tint_color")));
        }
        progressBar.setProgress(0);

        /**************************************************************************************
         *     NAVI Title Setting                                                             *
         **************************************************************************************/
        TextView naviTitleView = findViewById(R.id.update_navititleview);
        naviTitleView.setTypeface(type_bold);

        /**************************************************************************************
         *     Auto Fit Text Init                                                             *
         **************************************************************************************/
        AutofitTextView titleView = findViewById(R.id.update_titleview);
        titleView.setTypeface(type_light);

        AutofitTextView subtitleView = findViewById(R.id.update_subtitleview);
        subtitleView.setTypeface(type_middle);

        /**************************************************************************************
         *     Progress Setting                                                               *
         **************************************************************************************/

        TextView progressView = findViewById(R.id.update_progress_titleview);
        progressView.setTypeface(type_light);
        // Starts at zero; the UPGRADE_UPLOAD_PROGRESS messages update it.
        progressView.setText("0%");

        /**************************************************************************************
         *     Description Setting                                                            *
         **************************************************************************************/
        mOTADescriptionView = findViewById(R.id.update_descriptionview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is blocked while the upgrade runs
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs non-null text under TAG and swallows any exception raised while doing so.
     */
    private void showMessageLog(String text) {
        if(text != null){
            try {
                DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
                String mCurrentTime = formatter.format(new Date());
                Log.d(TAG, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startOta(){

    }

    public void cancelOta(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void startDownloading() {
        new DownloadFilesTask().execute();
    }

    /**
     * Expects refreshUI to have run first, since that is where mOTADescriptionView is assigned.
     */
    private void setOTAStatusMessage(String message) {
        mOTADescriptionView.setText(message);
    }

    /**
     * Reached from the timer task's thread, so it posts to mUpdateHandler instead of touching
     * views directly.
     */
    private void processConnectionTimeOver() {
        mUpdateHandler.sendEmptyMessage(RESULT_OTA_UPDATE_TIMEOVER);
    }

    private void showAlertUpdate(){
        // Lifts the touch block set in refreshUI before the alert appears, so the screen accepts
        // input again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        String msg = getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE);

        showAlertViewNoTitle( msg, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any button on the alert closes the activity, ending the upgrade screen.
                        finish();
                    }
                });
    }

    /**
     * The upgrade failed or could not start: posts the failed statistics and shows the failure
     * alert, which lets the user leave the screen.
     */
    private void showUpgradeFailed(){
        // The same flag that picked the download URL picks the statistics endpoint, so both report
        // under one kind of upgrade.
        if (mIsFactoryFirmwareInitializing) {
            factoryfirmwareStatistics(false);
        } else {
            firmwareStatistics(false);
        }
        showAlertUpdate();
    }

    private void firmwareStatistics(boolean success){
        // Fire-and-forget report: both response callbacks are empty, so a failed post is ignored
        // and nothing waits on it.
        APIClient.firmwareStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        }, mOldFirmware, mNewFirmware, success);

    }

    private void factoryfirmwareStatistics(boolean success){

        // Same as firmwareStatistics but for the factory endpoint; responses are also ignored.
        APIClient.factoryfirmwareStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        }, mOldFirmware, mNewFirmware, success);

    }

    @Override
    protected void handleMessageFromService(Message msg) {
        // Collects one line per message, which is logged after the switch.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Handle a message from BLE service: ");

        switch (msg.what) {
            case MessageType.UPGRADE_FINISHED: {
                TextView titleView = findViewById(R.id.update_titleview);
                TextView descriptionView = findViewById(R.id.update_subtitleview);
                TextView progressView = findViewById(R.id.update_progress_titleview);

                // Final screen state: title set to done, counter forced to 100% and the progress
                // subtitle cleared.
                titleView.setText(getString(R.string.kSTRING_ALERT_FIRMWARE_DONE));
                progressView.setText("100%");
                descriptionView.setText("");

                // Success statistics are posted before the bond removal and the dialog, so they go
                // out even if the user never taps OK.
                if (mIsFactoryFirmwareInitializing) {
                    factoryfirmwareStatistics(true);
                } else {
                    firmwareStatistics(true);
                }


                BlueToothHelper.getInstance().removeBonding();

                // Touches must be re-enabled here because this path does not go through
                // showAlertUpdate.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                AlertDialog.Builder finishDialog = new AlertDialog.Builder(FirmwareV2UpdateActivity.this, R.style.AlertDialogTheme);
                finishDialog.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                // The dialog cannot be cancelled, so OK is the only way out, and it disconnects
                // the device before closing the screen.
                finishDialog.setMessage(getString(R.string.kSTRING_ALERT_FIRMWARE_COMPLETE))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mService.disconnectDevice();
                                FirmwareV2UpdateActivity.this.finish();
                            }
                        });
                AlertDialog dialog = finishDialog.create();
                dialog.show();

                stringBuilder.append("UPGRADE_FINISHED");
            }   break;
            case MessageType.UPGRADE_ERROR:{
                showUpgradeFailed();
                stringBuilder.append("UPGRADE_ERROR");
            }   break;
            case MessageType.UPGRADE_STEP_HAS_CHANGED:{
                // The step is used only for the log label; the UI does not change between steps.
                int step = (Integer) msg.obj;
                stringBuilder.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(step));
            }   break;
            case MessageType.UPGRADE_UPLOAD_PROGRESS:{
                UploadProgress progress = (UploadProgress) msg.obj;
                // The percentage is shown in two forms: for example 57.8 becomes "57%" in the
                // counter, because the int cast truncates, and "57.8%" in the subtitle.
                float percent = (float) progress.getPercentage();

                TextView titleView = findViewById(R.id.update_titleview);
                TextView descriptionView = findViewById(R.id.update_subtitleview);
                TextView progressView = findViewById(R.id.update_progress_titleview);

                titleView.setText(getString(R.string.kSTRING_ALERT_FIRMWARE));

                progressView.setText((int)percent + "%");



                descriptionView.setText(percent + "%");

                CircularProgressBar progressBar = findViewById(R.id.update_progressview);
                // The circular bar takes the float value, so it moves smoothly between
                // whole-percent counter updates.
                progressBar.setProgress(percent);

                stringBuilder.append("UPGRADE_UPLOAD_PROGRESS");
            }   break;
            case MessageType.UPGRADE_REQUEST_CONFIRMATION:{
                // The confirmation type arrives boxed as an Integer in msg.obj.
                int type = (Integer) msg.obj;

                // Confirm automatically so the upgrade continues.
                askForConfirmation(type);
                stringBuilder.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
            }   break;
            case MessageType.UPGRADE_SUPPORT:
                // The service reports support as an Integer; only the value 1 counts as supported,
                // and any other value is logged as false.
                boolean isUpgradeSupported = (Integer) msg.obj == 1;
                stringBuilder.append("UPGRADE_SUPPORT: ").append(isUpgradeSupported);
                break;
            case MessageType.GAIA_SUPPORT:
                boolean isGaiaSupported = (Integer) msg.obj == 1;
                stringBuilder.append("GAIA_SUPPORT: ").append(isGaiaSupported);
                break;
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                int connectionState = (Integer) msg.obj;
                String stateLabel;
                // Maps the BluetoothProfile state constants to log labels; any other value is
                // logged as UNKNOWN.
                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                    stateLabel = "CONNECTED";
                } else if (connectionState == BluetoothProfile.STATE_CONNECTING) {
                    stateLabel = "CONNECTING";
                } else if (connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                    stateLabel = "DISCONNECTING";
                } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    stateLabel = "DISCONNECTED";
                } else {
                    stateLabel = "UNKNOWN";
                }

                stringBuilder.append("CONNECTION_STATE_HAS_CHANGED: ").append(stateLabel);
                break;
            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                stringBuilder.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case MessageType.MTU_SUPPORTED:
                boolean isMTUSupported = (Boolean) msg.obj;
                // RWCP and maximum MTU are switched on as soon as the device reports support. The
                // later RWCP_ENABLED and MTU_UPDATED results are only logged.
                onMTUSupported(isMTUSupported);
                stringBuilder.append("MTU_SUPPORTED: ").append(isMTUSupported);
                break;
            case MessageType.RWCP_SUPPORTED:
                boolean isRWCPSupported = (Boolean) msg.obj;
                onRWCPSupported(isRWCPSupported);
                stringBuilder.append("RWCP_SUPPORTED: ").append(isRWCPSupported);
                break;
            case MessageType.RWCP_ENABLED:
                boolean isRWCPEnabled = (Boolean) msg.obj;
                onRWCPEnabled(isRWCPEnabled);
                stringBuilder.append("RWCP_ENABLED: ").append(isRWCPEnabled);
                break;
            case MessageType.MTU_UPDATED:
                int mtu = (Integer) msg.obj;
                onMTUUpdated(mtu);
                stringBuilder.append("MTU_UPDATED: size=").append(mtu);
                break;
            case MessageType.TRANSFER_FAILED: {
                // the service has aborted the upgrade
                showUpgradeFailed();
                stringBuilder.append("TRANSFER_FAILED");
            }   break;
            default:
                stringBuilder.append("UNKNOWN MESSAGE: ").append(msg);
                break;
        }

        // Progress messages are too frequent to log
        if (msg.what != MessageType.UPGRADE_UPLOAD_PROGRESS)
            Log.d(TAG, stringBuilder.toString());
    }

    @Override
    protected void onServiceConnected() {

        // The LED is turned off before the download starts. The download runs only after the
        // service is connected because startUpgrade, reached at its end, calls mService.
        mService.requestLedOff();
        startDownloading();



    }

    @Override
    protected void onServiceDisconnected() {
        Log.d(TAG, "Service disconnected");
    }

    private void onRWCPSupported(boolean supported){
        // Passes the reported flag straight back, so RWCP is enabled exactly when the device says
        // it is supported.
        mService.enableRWCP(supported);
    }

    private void onMTUSupported(boolean supported){
        // Same pattern for MTU: maximum MTU is requested whenever the device reports support.
        mService.enableMaximumMTU(supported);
    }

    private void onRWCPEnabled(boolean enabled){
    }

    private void onMTUUpdated(int mtu){
    }

    private void getFileFromPath(String path){
        mFile = new File(path);
    }

    private void askForConfirmation(int type){

        // Every confirmation sent here is positive, so the upgrade never waits for the user.
        final boolean confirmation = true;

        // The four listed types are each answered with a positive confirmation; any other type
        // gets no reply.
        switch (type){
            case GaiaUpgradeManager.CONFIRMATION_COMMIT: {
                mService.sendConfirmation(type, confirmation);
            }   break;
            case GaiaUpgradeManager.CONFIRMATION_IN_PROGRESS: {
                mService.sendConfirmation(type, confirmation);
                Log.d(TAG, "IN_PROGRESS");
            }   break;
            case GaiaUpgradeManager.CONFIRMATION_TRANSFER_COMPLETE: {
                Log.d(TAG, "TRANSFER_COMPLETE");
                mService.sendConfirmation(type, confirmation);
            }   break;
            case 4: {
                mService.sendConfirmation(type, confirmation);
            }   break;
        }
    }

    private void startUpgrade() {
        // Only a file set by a successful download is sent to the service.
        if (mFile != null) {
            mService.startUpgrade(mFile);
        }
    }

    /**
     * Timeout task: when run, it routes a timeout through mUpdateHandler so the failure alert is
     * shown on the handler's thread.
     */
    private class TimerTaskForUpdateService extends TimerTask
    {
        public TimerTaskForUpdateService(){
        }

        @Override
        public void run() {
            processConnectionTimeOver();
        }
    }

    /**
     * Handles only RESULT_OTA_UPDATE_TIMEOVER; other message codes are ignored.
     */
    public class OTAUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case RESULT_OTA_UPDATE_TIMEOVER:
                    showAlertUpdate();
                    break;
            }
        }
    }

    private class MergeCsKeysToImage extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... filename) {

            final File imageFile = new File(filename[0]);
            final int imageSize = (int) imageFile.length();
            final byte[] imageBytes = new byte[imageSize];

            try {
                BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(imageFile));
                buffer.read(imageBytes, 0, imageBytes.length);
                buffer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if( ! result )
                showMessageLog(getResources().getString(R.string.merging_image_cs_key_exception));
        }
    }


    private class DownloadFilesTask extends AsyncTask<Object, Integer, Long> {
        @Override
        protected Long doInBackground(Object... params) {

            try {
                // Regular firmware always comes from the V2 firmware URL. Factory firmware comes
                // from the band URL when the connected model is LIGHT_STICK_NORDIC, and from the
                // factory V2 URL otherwise. In each case mFirmwareFilePath is appended and the
                // file is saved under mFirmwareFileName.
                if (mIsFactoryFirmwareInitializing == false) {
                    // FIRMWARE
                    DownloadHelper.getInstance(FirmwareV2UpdateActivity.this).doDownload(APIClient.getFirmwareUrlV2() + mFirmwareFilePath, mFirmwareFileName);
                } else {
                    // FACTORY FIRMWARE (the band's from its own folder)
                    DownloadHelper.getInstance(FirmwareV2UpdateActivity.this).doDownload((GeneralHelper.getInstance(FirmwareV2UpdateActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC
                            ? APIClient.getBandFactoryFirmwareUrl() : APIClient.getFactoryFirmwareUrlV2()) + mFirmwareFilePath, mFirmwareFileName);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // no firmware file to upgrade with
                return -1L;
            }

            // null marks success and -1L marks an exception; onPostExecute checks only for null,
            // so any non-null value counts as failure.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // A failed download reports failure and shows the alert without attempting the
            // upgrade.
            if (result != null) {
                showUpgradeFailed();
                return;
            }
            // The downloaded file is read back from the app's files directory: for a name such as
            // fw.bin the path becomes the files directory followed by "/fw.bin".
            getFileFromPath(getFilesDir().getPath() + "/" + mFirmwareFileName);
            startUpgrade();
        }
    }

}
