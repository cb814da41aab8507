/*
 * Updates a light stick over the air through the service that ModelActivity binds. Once
 * onServiceConnected fires, the LEDs are switched off and a background task downloads the
 * firmware. On success, onPostExecute hands the file to mService.startUpgrade. From then on the
 * service drives the screen through handleMessageFromService, which updates the progress bar,
 * answers the listed confirmation requests, and passes the RWCP and MTU support flags back to the
 * service. The upgrade ends in either the finished or the failed path, and both post statistics to
 * the server.
 */
package com.brirafen.itzy.FirmwareUpdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.BlueToothHelper;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.gaia.GaiaUpgradeManager;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.qualcomm.libraries.vmupgrade.UploadProgress;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

/**
 * Over-the-air firmware update of the 1010 model. Started with the same extras as
 * FirmwareV2UpdateActivity; it downloads the file from the firmwareV1 (or factoryfirmwareV1)
 * folder and runs the upgrade through the bound OtauBleService, as the V2 screen does.
 */
public class FirmwareV1UpdateActivity extends ModelActivity {

    private static final String TAG = "FirmwareV1UpdateActivity";

    /**
     * mFirmwareFilePath is appended to the firmware folder URL for the download; mFirmwareFileName
     * is the name the file is saved under and read from in getFilesDir().
     */
    private String mFirmwareFileName;
    private String mFirmwareFilePath;
    private String mOldFirmware;
    private String mNewFirmware;
    /**
     * True for a factory re-init: it selects the factory folder URL for the download and the
     * factory statistics endpoint.
     */
    boolean mIsFactoryFirmwareInitializing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_firmwarev1update);
        // Keeps the screen on so the device does not sleep during the upgrade.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        mFirmwareFileName = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_FILE_NAME);
        mFirmwareFilePath = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_FILE_PATH);
        // When the extra is absent this is false, so a plain firmware update is assumed.
        mIsFactoryFirmwareInitializing = intent.getBooleanExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false);
        mOldFirmware = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_OLD_VER);
        mNewFirmware = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_NEW_VER);

        ((TextView) findViewById(R.id.update_progress_titleview)).setText("0%");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked while the upgrade runs
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key leaves the end alerts as the way to close this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onServiceConnected() {
        // The download starts only here, once the service is bound, because onPostExecute needs
        // mService to start the upgrade.
        mService.requestLedOff();
        new DownloadFilesTask().execute();
    }

    @Override
    protected void onServiceDisconnected() {
        Log.d(TAG, "Service disconnected");
    }

    @Override
    protected void handleMessageFromService(Message msg) {
        switch (msg.what) {
            case MessageType.UPGRADE_FINISHED:
                showUpgradeFinished();
                break;
            case MessageType.UPGRADE_ERROR:
            case MessageType.TRANSFER_FAILED: // the service has aborted the upgrade
                showUpgradeFailed();
                break;
            case MessageType.UPGRADE_REQUEST_CONFIRMATION: { // confirm automatically so the upgrade continues
                // msg.obj carries the confirmation type as an Integer; a type outside the four
                // listed gets no answer.
                int type = (Integer) msg.obj;
                switch (type) {
                    case GaiaUpgradeManager.CONFIRMATION_TRANSFER_COMPLETE:
                    case GaiaUpgradeManager.CONFIRMATION_COMMIT:
                    case GaiaUpgradeManager.CONFIRMATION_IN_PROGRESS:
                    case 4:
                        // Passing true accepts the step, so the upgrade goes on without asking the
                        // user.
                        mService.sendConfirmation(type, true);
                        break;
                }
            }   break;
            case MessageType.UPGRADE_UPLOAD_PROGRESS: {
                UploadProgress progress = (UploadProgress) msg.obj;
                // The text shows the percentage cut to a whole number, for example 42.7 becomes
                // "42%", while the bar gets the full float.
                float percent = (float) progress.getPercentage();
                ((TextView) findViewById(R.id.update_titleview)).setText(getString(R.string.kSTRING_ALERT_FIRMWARE));
                ((TextView) findViewById(R.id.update_progress_titleview)).setText((int) percent + "%");
                ((CircularProgressBar) findViewById(R.id.update_progressview)).setProgress(percent);
            }   break;
            case MessageType.RWCP_SUPPORTED:
                // The flag in msg.obj, as reported by the service, is handed straight back to
                // enableRWCP.
                mService.enableRWCP((Boolean) msg.obj);
                break;
            case MessageType.MTU_SUPPORTED:
                // The flag in msg.obj is likewise handed back to enableMaximumMTU.
                mService.enableMaximumMTU((Boolean) msg.obj);
                break;
            default:
                // Any other message is only logged.
                Log.d(TAG, "Handle a message from BLE service: " + msg.what);
                break;
        }
    }

    private void showUpgradeFinished() {
        ((TextView) findViewById(R.id.update_titleview)).setText(getString(R.string.kSTRING_ALERT_FIRMWARE_DONE));
        ((TextView) findViewById(R.id.update_progress_titleview)).setText("100%");

        // Success statistics are posted before the dialog is shown.
        postStatistics(true);

        // Drops the bond with the light stick so the next connection pairs afresh.
        BlueToothHelper.getInstance().removeBonding();

        AlertDialog.Builder finishDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        finishDialog.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        finishDialog.setMessage(getString(R.string.kSTRING_ALERT_FIRMWARE_COMPLETE))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The device is disconnected before the screen closes.
                        mService.disconnectDevice();
                        FirmwareV1UpdateActivity.this.finish();
                    }
                });
        finishDialog.create().show();
    }

    /**
     * The upgrade failed or could not start: posts the failed statistics and shows the failure
     * alert, which lets the user leave the screen.
     */
    private void showUpgradeFailed() {
        postStatistics(false);

        showAlertViewNoTitle(getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
    }

    /** Posts the update's statistics, as a factory re-init or as a firmware update. */
    private void postStatistics(boolean success) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        };
        // Picks the factory endpoint for a factory re-init; both calls receive the same version
        // strings and success flag.
        if (mIsFactoryFirmwareInitializing) {
            APIClient.factoryfirmwareStatistics(handler, mOldFirmware, mNewFirmware, success);
        } else {
            APIClient.firmwareStatistics(handler, mOldFirmware, mNewFirmware, success);
        }
    }

    private class DownloadFilesTask extends AsyncTask<Object, Integer, Long> {
        @Override
        protected Long doInBackground(Object... params) {
            try {
                // The two branches differ only in the folder URL the path is appended to.
                if (mIsFactoryFirmwareInitializing == false) {
                    // FIRMWARE
                    DownloadHelper.getInstance(FirmwareV1UpdateActivity.this).doDownload(APIClient.getFirmwareUrlV1() + mFirmwareFilePath, mFirmwareFileName);
                } else {
                    // FACTORY FIRMWARE
                    DownloadHelper.getInstance(FirmwareV1UpdateActivity.this).doDownload(APIClient.getFactoryFirmwareUrlV1() + mFirmwareFilePath, mFirmwareFileName);
                }
            } catch (Exception e) {
                // The -1L returned below marks a failed download; null means the file was saved.
                e.printStackTrace();
                // no firmware file to upgrade with
                return -1L;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // A non-null result means the download threw, so the upgrade is not started and the
            // failure path runs.
            if (result != null) {
                showUpgradeFailed();
                return;
            }
            // Hands the saved file to the service; its progress and outcome come back through
            // handleMessageFromService.
            mService.startUpgrade(new File(getFilesDir().getPath() + "/" + mFirmwareFileName));
        }
    }
}
