/*
 * Runs the firmware update of a light stick that is already in DFU mode. onCreate reads the device
 * and file extras, registers the progress listener and starts a background download. The download
 * task's onPostExecute then passes the saved file to startDfu. The Nordic library reports back
 * through mDfuProgressListener, which drives the percent text and circular bar. On completion,
 * abort or error it shows a non-cancelable alert whose OK button is the way out, since Back is
 * swallowed.
 */
package com.brirafen.itzy.DFU;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV2UpdateActivity;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import cz.msebera.android.httpclient.Header;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONObject;

/**
 * Firmware update of the NORDIC model. MainActivity has already switched the light stick to DFU
 * mode ("@dfu"); this screen downloads the firmware from the firmwareBandV1 folder and hands it to
 * the Nordic DFU library (DfuService), showing the progress and the end.
 */
public class DfuActivity extends BaseActivity {

    /**
     * Address the DFU service connects to; the name, bond flag and buttonless flag below are
     * passed to the initiator unchanged.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * One of DfuBaseService's TYPE_ constants; when the extra is absent it stays TYPE_AUTO, so
     * startDfu sends the file as a zip.
     */
    private int mFileType;
    /**
     * Path below the band firmware URL that is downloaded; mFirmwareFileName is the name the file
     * gets in getFilesDir(), where startDfu then looks for it.
     */
    private String mFilePath;
    private boolean mKeepBond;
    private boolean mUnsafeButtonlessDfu;
    private String mFirmwareFileName;
    /**
     * Old and new version strings, used only for the statistics request.
     */
    private String mOldFirmware;
    private String mNewFirmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_dfu);
        // Keeps the screen on so the device does not sleep while the transfer runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        mDeviceAddress = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
        mDeviceName = intent.getStringExtra("EXTRA_DEVICE_NAME");
        mFileType = intent.getIntExtra("EXTRA_FILE_TYPE", DfuBaseService.TYPE_AUTO);
        mFilePath = intent.getStringExtra("EXTRA_FILE_PATH");
        mKeepBond = intent.getBooleanExtra("EXTRA_KEEP_BOND", false);
        mUnsafeButtonlessDfu = intent.getBooleanExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", false);
        mFirmwareFileName = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_FILE_NAME);
        mOldFirmware = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_OLD_VER);
        mNewFirmware = intent.getStringExtra(FirmwareV2UpdateActivity.FIRMWARE_NEW_VER);

        ((TextView) findViewById(R.id.dfu_progress_titleview)).setText("0%");

        // Registered before the download starts so no event from the service is missed; onDestroy
        // unregisters the same listener object.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        new DownloadFilesTask().execute();
    }

    @Override
    protected void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked while the update runs
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key leaves the end alert's OK button as the way to close this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startDfu(String localPath) {
        // The library's progress notification needs a notification channel on Android 8.0 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }

        // The builder carries the settings read from the intent; start() launches DfuService,
        // which reports back through the listener registered in onCreate.
        DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceAddress)
                .setDeviceName(mDeviceName)
                .setKeepBond(mKeepBond)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(mUnsafeButtonlessDfu);
        // TYPE_AUTO (0) means a distribution packet (zip)
        if (mFileType == DfuBaseService.TYPE_AUTO) {
            starter.setZip(localPath);
        } else {
            starter.setBinOrHex(mFileType, localPath);
        }
        starter.start(this, DfuService.class);
    }

    private void firmwareStatistics(boolean success) {
        // The server's answer is ignored either way; the empty handlers are there only because the
        // async client needs a handler.
        APIClient.firmwareStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        }, mOldFirmware, mNewFirmware, success);
    }

    /**
     * setCancelable(false) keeps the dialog up until OK is pressed, and OK finishes the activity.
     */
    private void showEndAlert(String message) {
        AlertDialog.Builder finishDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        finishDialog.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        finishDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DfuActivity.this.finish();
                    }
                });
        finishDialog.create().show();
    }

    /**
     * Completion posts success statistics and an error posts failure statistics, while an abort
     * only shows the failure alert and posts nothing.
     */
    final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            ((TextView) findViewById(R.id.dfu_titleview)).setText(getString(R.string.kSTRING_ALERT_FIRMWARE));
            ((TextView) findViewById(R.id.dfu_progress_titleview)).setText(percent + "%");
            ((CircularProgressBar) findViewById(R.id.dfu_progressview)).setProgress(percent);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            ((TextView) findViewById(R.id.dfu_titleview)).setText(getString(R.string.kSTRING_ALERT_FIRMWARE_DONE));
            ((TextView) findViewById(R.id.dfu_progress_titleview)).setText("100%");
            firmwareStatistics(true);
            showEndAlert(getString(R.string.kSTRING_ALERT_FIRMWARE_COMPLETE));
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            showEndAlert(getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            firmwareStatistics(false);
            showEndAlert(getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE));
        }
    };

    private class DownloadFilesTask extends AsyncTask<Object, Integer, Long> {
        @Override
        protected Long doInBackground(Object... params) {
            try {
                // Blocks on this worker thread; a failed download is only printed, and the method
                // returns null in every case.
                DownloadHelper.getInstance(DfuActivity.this).doDownload(APIClient.getBandFirmwareUrl() + mFilePath, mFirmwareFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread once the download task ends; the path matches where
            // DownloadHelper saves files, new File(getFilesDir(), name).
            startDfu(getFilesDir().getPath() + "/" + mFirmwareFileName);
        }
    }
}
