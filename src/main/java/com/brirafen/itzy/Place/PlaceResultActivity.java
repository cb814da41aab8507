/*
 * Shows the seat a user picked for a concert, taken from the concert data that GeneralHelper
 * holds. On request, it checks that seat against what a connected BLE device has stored. onCreate
 * fills the screen through refreshUI and calculateBarcode, then sets a skin background from a
 * downloaded file, an asset or the main skin. A tap on the ticket-info button starts a chain in
 * which each device response handled in handleMessageFromService posts the next request: seat
 * (C3), firmware version, then control data C6, C8 and CA. The responses fill mTicketInfo,
 * mFirmwareVersion and mInteractiveData, and the CA response turns them into one dialog through
 * makeDeviceMessage.
 */
package com.brirafen.itzy.Place;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Common.Service.BLEService;
import com.brirafen.itzy.Connect.ConnectionManager;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device responses and connection changes reach this class as Messages through
 * handleMessageFromService; mService, showAlertView and showConfirmView are inherited, not
 * declared here.
 */
public class PlaceResultActivity extends ModelActivity {

    private static final String TAG = "PlaceResultActivity";
    /**
     * Delay in milliseconds before the firmware request that follows a seat response, and before
     * sendAddInteractiveData writes its frame.
     */
    private static final long WAIT_PERIOD = 300;
    /**
     * Filled by setTicketDate with the zone, row and seat indices of the concert data as decimal
     * text, for example "12", "3" and "105".
     */
    public String mSector = null;
    public String mRow = null;
    public String mSeat = null;
    Toast mToast;
    /**
     * A 20-byte write buffer allocated in onCreate; sendAddInteractiveData sets only its first
     * four bytes, so the other sixteen stay zero.
     */
    byte[] value;
    /**
     * Set true by onServiceConnected or by a connected state (2), and false on service disconnect
     * or a disconnected state (0).
     */
    boolean isConnected = false;
    boolean mIsBound = false;
    /**
     * Seat reported by the device as four space-separated decimals (zone, row, seat high, seat
     * low), for example "12 3 0 37". It is null until the C3 response arrives and is reset to null
     * on each new request.
     */
    private String mTicketInfo;
    /**
     * "major.minor" text parsed from the firmware response; it is reset to null together with
     * mTicketInfo.
     */
    private String mFirmwareVersion;
    private StadiumActivity.ConcertAllData mConcertAllData;
    private BLEService mLeService;
    /**
     * Receives the same string as mTicketInfo in the C3 handler.
     */
    private String mRequestSeatExtraData = "";
    /**
     * Comma-separated decimal control values: the C6 response replaces it, and the C8 and CA
     * responses append to it, so it ends up holding all three blocks in that order.
     */
    private String mInteractiveData = "";
    private boolean mIsOneClickCheck = false;
    /**
     * Main-thread handler created in onCreate; every delayed device request is posted through it,
     * and while it is null those requests are not sent.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place_result);

        // The content view must be set before refreshUI and initSkinImage, because both look up
        // views in it; refreshUI may also open an error dialog through setPlace.
        mHandler = new Handler();
        refreshUI();
        initSkinImage();
        // Allocated after the UI is filled; only sendAddInteractiveData uses it.
        value = new byte[20];
    }

    @Override
    public void finish() {
        // The exit animation is set before super.finish, so the closing transition uses end_enter
        // and end_exit instead of the default.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    /**
     * Builds a filter for three broadcast actions, for seat, firmware version and interactive
     * data; each action string has to match the broadcaster's exactly.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A chain cut off by leaving the screen never reaches the dialog's OK button, so without
        // this reset the ticket-info button would stay locked.
        mIsOneClickCheck = false;
    }

    private void showMainBackground() {
        // The view lookup and the Glide request run on the UI thread, so this method may be called
        // from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                final String imagepath = GeneralHelper.getInstance(PlaceResultActivity.this)
                        .getMainSkinDownload();
                // An empty path means no main skin was downloaded, and the background from the
                // layout is left as it is.
                if (!"".equals(imagepath)) {
                    ImageView iv = findViewById(R.id.bg_imageview);
                    // Memory and disk caching are both turned off, so each call reads the file
                    // again and a skin file replaced at the same path shows its new content.
                    RequestBuilder<Drawable> thumbnailRequest = Glide
                            .with(PlaceResultActivity.this)
                            .load(imagepath)
                            .skipMemoryCache(true);
                    thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
                }
            }
        });
    }

    /**
     * Picks the background in three tiers. A negative skin index uses the main skin. Without skin
     * metadata, or with member downloads off, it uses an asset image for that index. Otherwise it
     * uses the downloaded file named by the metadata entry whose member order equals the index.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView iv = findViewById(R.id.bg_imageview);
        Log.d("skinIdx", skinIdx + "");
        if (skinIdx < 0)// main
        {
            showMainBackground();
            return;
        }
        JSONObject object =
                DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
        Boolean downloadEnable = GeneralHelper.getInstance(this).getMemberSkinDownload();
        if (object == null || !downloadEnable)   // no server data then load from assets
        {
            SkinImage skinImage = GeneralHelper.getInstance(this)
                    .getAssetFolderFile("background", skinIdx <= 0 ? 0 : skinIdx);
            if (skinImage != null) {
                try {
                    // The stream is closed right after decoding; an IOException is only logged,
                    // and the image view keeps what it showed before.
                    InputStream ims = getAssets().open(skinImage.filePath);
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    iv.setImageDrawable(d);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                showMainBackground();
            }
            Log.d(TAG, "load from resource");
        } else {
            int memberCount = 0;
            try {
                // Metadata without an "images" array falls back to the main skin and ends the
                // method.
                memberCount = object.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
                showMainBackground();
                return;
            }
            for (int i = 0; i < memberCount; i++) {
                Log.d("다운로드 확인", "응응" + i);
                try {
                    JSONObject imgMember = object.getJSONArray("images").getJSONObject(i)
                            .getJSONObject("member");
                    String memberName = (String) imgMember.get("name");
                    if (skinIdx == ((Integer) imgMember.get("order"))) {
                        String backgroundName =
                                object.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                        if (backgroundName != null && backgroundName.length() > 0) {
                            RequestBuilder<Drawable> thumbnailRequest = Glide
                                    .with(PlaceResultActivity.this)
                                    .load("file://" + getFilesDir() + "/" + backgroundName)
                                    .skipMemoryCache(true);
                            thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);

                            Log.d(TAG, "load from local disk");
                        }

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMainBackground();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The three fonts are loaded from assets on every call and applied before any text is set.
     */
    public void refreshUI() {
        Intent intent = getIntent();
        Typeface typefaceLight =
                Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface typefaceRegular =
                Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface typefaceBold =
                Typeface.createFromAsset(this.getAssets(), "fonts/bold_font.otf");


        AutofitTextView navitiTitleView =
                (AutofitTextView) findViewById(R.id.place_result_navititleview);
        AutofitTextView titleView = findViewById(R.id.place_titleview);
        AutofitTextView dateView = findViewById(R.id.place_result_dateview);
        AutofitTextView ticketview = findViewById(R.id.place_result_ticketview);
        DoneButton doneButton = findViewById(R.id.place_result_donebutton);
        DoneButton changeButton = findViewById(R.id.place_result_retrybutton);
        navitiTitleView.setTypeface(typefaceBold);
        titleView.setTypeface(typefaceLight);
        dateView.setTypeface(typefaceLight);
        ticketview.setTypeface(typefaceLight);
        doneButton.setTypeface(typefaceBold);
        changeButton.setTypeface(typefaceBold);

        // A true "hasBarcode" extra or the mere presence of a "barcode" extra both count as an
        // existing ticket, which switches the title and the done-button text.
        Boolean hasBarcode = intent.getBooleanExtra("hasBarcode", false) || intent.hasExtra("barcode");

        if (hasBarcode) {
            titleView.setText(getString(R.string.kSTRING_TICKET_ALREADY));
            doneButton.setText(R.string.kSTRING_ALERT_CHANGE);
        } else {
            titleView.setText(getString(R.string.kSTRING_TICKET_SUCCESS));
            doneButton.setText(R.string.kSTRING_BARCODE_DONE);
        }

        // The concert data is reread from GeneralHelper rather than taken from the intent;
        // calculateBarcode then fills the date, place and seat views and checks the test area.
        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllData();
        calculateBarcode(mConcertAllData);
    }

    /**
     * Does nothing when no seat was received, so with a null mTicketInfo the CA response ends the
     * chain without a dialog and mIsOneClickCheck stays set until the next onResume.
     */
    private void showDeviceMessage() {
        if (!TextUtils.isEmpty(mTicketInfo)) {
            StringTokenizer st = new StringTokenizer(mTicketInfo, " ");
            String b3_zone = null;
            String b3_row = null;
            String b3_seatH = null;
            String b3_seatL = null;
            // mTicketInfo holds exactly four numbers whenever the C3 handler has set it, so this
            // loop runs once; the tokens stay in decimal form.
            while (st.hasMoreTokens()) {
                b3_zone = st.nextToken();
                b3_row = st.nextToken();
                b3_seatH = st.nextToken();
                b3_seatL = st.nextToken();
            }
            showAlertViewNoTitleOneClickCheck(makeDeviceMessage(b3_zone, b3_row, b3_seatH, b3_seatL),
                    this, null);
        }
    }

    /**
     * Builds the check dialog text: a header, the concert name and the localized date. Then come
     * the app's zone, row and seat names for each part the device agrees with, and a failure line
     * if any part differs. It ends with app and firmware versions, both seat records in hex, and
     * both control-data lists.
     */
    private String makeDeviceMessage(String b3_zone, String b3_row, String b3_seatH,
                                     String b3_seatL) {
        StringBuilder message = new StringBuilder();
        boolean check = true;
        message.append(getString(R.string.kSTRING_STADIUM_RESULT));
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));

        String itemName = GeneralHelper.getInstance(this).getConcertName();
        message.append(itemName);
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));

        // Expects the date as year-month-day separated by '-' or '.'. For example, "2019-05-01" gives
        // the parts 2019, 05 and 01.
        String date = mConcertAllData.getDate();
        String[] dates = date.split("-");
        if (dates.length != 3) dates = date.split("\\.");
        String year = dates[0];
        String month = dates[1];
        String day = dates[2];
        String ticketDate = getTicketDateString(year, month, day);
        message.append(ticketDate);
        message.append(System.getProperty("line.separator"));

        // The device zone is always compared with the app's zone index; there is no zero exception
        // here, unlike row and seat below.
        if (mConcertAllData.getZoneIndex() == Integer.parseInt(b3_zone)) {
            String ticketZone = mConcertAllData.getZone();
            message.append(ticketZone);
        } else {
            check = false;
        }

        // A device row of 0 means no row, so the row is neither compared nor shown.
        if (Integer.parseInt(b3_row) != 0) {
            if (mConcertAllData.getRowIndex() == Integer.parseInt(b3_row)) {
                String ticketRow = mConcertAllData.getRow();
                message.append(" \\ ");
                message.append(ticketRow);
            } else {
                check = false;
            }
        }

        // A zero high byte marks a normal seat numbered by the low byte alone; a zero low byte
        // then skips the seat entirely.
        if (Integer.parseInt(b3_seatH) == 0)  // None Big Seat
        {
            if (Integer.parseInt(b3_seatL) != 0) {
                if (mConcertAllData.getSeatIndex() == Integer.parseInt(b3_seatL)) {
                    String ticketSeat = mConcertAllData.getSeat();
                    message.append(" \\ ");
                    message.append(ticketSeat);
                } else {
                    check = false;
                }
            }
        } else {
            // Big seats combine hundreds and remainder, so high 1 and low 5 give 105, which must
            // equal getSeatIndex().
            int seatIndex = Integer.parseInt(b3_seatH) * 100 + Integer.parseInt(b3_seatL);
            if (mConcertAllData.getSeatIndex() == seatIndex)    // BigSeat
            {
                String ticketSeat = mConcertAllData.getSeat();

                message.append(ticketSeat);
            } else {
                check = false;
            }
        }

        // Any single mismatch in zone, row or seat adds the data-check failure line after the
        // location.
        if (check == false) {
            message.append(System.getProperty("line.separator"));
            message.append(getString(R.string.kSTRING_DATA_CHECK_FAIL));
        }

        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));

        // Stays empty if the package lookup fails, so the version line then shows only the label.
        String appVersion = "";
        try {
            appVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        message.append(getString(R.string.kSTRING_APPLICATION_VERSION) + ": " + appVersion);
        message.append(System.getProperty("line.separator"));
        message.append(getString(R.string.kSTRING_FIRMWARE_VERSION) + ": " + mFirmwareVersion);
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        // The app's record is printed in the device's four-field form and in hex: zone 12, row 3,
        // seat 105 gives "c,3,1,5", while seat 37 gives "0,25".
        message.append(getString(R.string.kSTRING_APP_SEAT_ROW_DATA) + ": "
                + Integer.toHexString(mConcertAllData.getZoneIndex()) +","
                + Integer.toHexString(mConcertAllData.getRowIndex()) + ","
                + Integer.toHexString(mConcertAllData.getSeatIndex()/100) + ","
                + Integer.toHexString(mConcertAllData.getSeatIndex()%100));

        // Each decimal token from the device is turned back into hex, so "12 3 0 37" prints as
        // "c,3,0,25", directly comparable with the app line above.
        if(mTicketInfo != null) {
            String[] split = mTicketInfo.split(" ");
            StringBuffer seatBuffer = new StringBuffer();
            seatBuffer.append(Integer.toHexString(Integer.parseInt(split[0]))).append(",");
            seatBuffer.append(Integer.toHexString(Integer.parseInt(split[1]))).append(",");
            seatBuffer.append(Integer.toHexString(Integer.parseInt(split[2]))).append(",");
            seatBuffer.append(Integer.toHexString(Integer.parseInt(split[3])));
            message.append(System.getProperty("line.separator"));
            message.append(getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": " + seatBuffer.toString());
            message.append(System.getProperty("line.separator"));
        }

        String[] controlData = mConcertAllData.getControlDataOrignal().split(",");

        String modelName = GeneralHelper.getInstance(this).connectedModelName.valueOf();
        String myKPOPGroupName = GeneralHelper.getInstance(this).getKPOPGroupName();
        HashMap<String, Object> setting =
                ServerSettingParser.getInstance().getProductSetting(myKPOPGroupName, modelName);
        // Without a product setting for the connected model and group, the message ends here and
        // the two control-data lines are left out.
        if (setting == null || setting.size() <= 0) {
            return message.toString();
        }
        byte[] dateIndex = new byte[1];
        dateIndex[0] = (byte) mConcertAllData.getDateIndex();
        // Field 4 of the "#"-separated control_format value decides whether the date area is
        // common; only the value 1 means true, and the format needs at least five fields.
        boolean isDateAreaCommon =
                (Integer.parseInt(((String) setting.get("control_format")).split("#")[4]) == 1);
        // The app's original control data is reordered by ServerSettingParser for this date index
        // before it is printed.
        String[] filterControlDatas = ServerSettingParser.getInstance()
                .orderingControlData(controlData, dateIndex[0], isDateAreaCommon);
        StringBuffer interBuffer = new StringBuffer();
        // Each value is parsed as decimal and rejoined with commas, which drops leading zeros, so
        // "01,12" prints as "1,12".
        for (int i = 0; filterControlDatas.length > i; i++) {
            int data = Integer.parseInt(String.valueOf(filterControlDatas[i]), 10);
            interBuffer.append(data);
            if (filterControlDatas.length > i + 1)
            {
                interBuffer.append(",");
            }
        }
        message.append(System.getProperty("line.separator"));
        message.append(getString(R.string.kSTRING_APP_INTERACTIVIE_DATA) + ": " + interBuffer.toString());
        message.append(System.getProperty("line.separator"));
        // mInteractiveData is already comma-joined; the replacement only affects any spaces it
        // contains.
        message.append(getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": " + mInteractiveData.replaceAll(" ", ","));
        return message.toString();
    }

    public void doDone(View view) {
        finish();
    }

    public void doRetry(View view) {
        showAlertViewNoTitle(getString(R.string.kSTRING_PLACE_CHANGE_INFO_ALERT), PlaceResultActivity.this,
                getString(R.string.kSTRING_ALERT_CHANGE), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GeneralHelper helper = GeneralHelper.from(PlaceResultActivity.this);
                        // QR-code mode (value 1) goes back to PlaceActivity and any other value to
                        // StadiumActivity; finish then removes this result screen from the back
                        // stack.
                        if (GeneralHelper.getInstance(PlaceResultActivity.this).getAppUseQRcode() == 1) {
                            startActivity(new Intent(PlaceResultActivity.this, PlaceActivity.class));
                        } else {
                            Intent intent = new Intent(PlaceResultActivity.this, StadiumActivity.class);
                            startActivity(intent);
                        }
                        finish();

                    }
                }, getString(R.string.kSTRING_ALERT_CANCEL), null);
    }

    public void showAlertViewNoTitleOneClickCheck(String message, Activity activity,
                                                  DialogInterface.OnClickListener positiveListener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        // The dialog cannot be cancelled, so its OK button is the only way to close it and the
        // place where mIsOneClickCheck is cleared after a completed check.
        builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mIsOneClickCheck = false;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * mIsOneClickCheck blocks repeat taps while a request is running. It is cleared by the
     * dialog's OK button, by the next onResume, or at once when no device is connected.
     */
    public void doTicketInfo(View view) {
        if (!mIsOneClickCheck) {
            mIsOneClickCheck = true;

            // Only a connected service starts the chain; requestTicketInfo sends the seat request,
            // and each later step is posted from handleMessageFromService.
            if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                LinearLayout ll = findViewById(R.id.downloadView);
                ll.setVisibility(View.VISIBLE);
                TextView textView = ll.findViewById(R.id.textView);
                textView.setText(R.string.kSTRING_WAIT_PLEASE);
                // Earlier results are cleared so that a chain which fails partway cannot show a
                // previous seat or firmware version.
                mTicketInfo = null;
                mFirmwareVersion = null;
                requestTicketInfo();
            } else {
                // No request runs, so the next tap may try again.
                mIsOneClickCheck = false;
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), PlaceResultActivity.this);
            }
        }
    }

    /**
     * First step of the chain; its answer arrives as the GetSeatC3 message.
     */
    private void requestTicketInfo() {
        mService.requestC3();
    }

    private void sendRequestFirmwareVersion() {
        mService.requestFirmwareVersion18();
    }

    /**
     * Posted 10 ms later through mHandler after the firmware response; its answer arrives as the
     * GetControlC6 message.
     */
    private void getControlDataC6() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         mService.requestC6();
                                     }
                                 }
                    , 10);
        }
    }

    /**
     * Posted 10 ms after the C6 response; its answer arrives as the GetControlC8 message.
     */
    private void getControlDataC8() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         mService.requestC8();
                                     }
                                 }
                    , 10);
        }
    }

    /**
     * Posted 10 ms after the C8 response; its answer, GetControlCA, is the last step of the chain.
     */
    private void getControlDataCA() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         mService.requestCA();
                                     }
                                 }
                    , 10);
        }
    }

    /**
     * Called from the seat response; waits WAIT_PERIOD (300 ms) before asking for the firmware
     * version, whose answer calls getControlData.
     */
    private void requestFirmwareVersion() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         sendRequestFirmwareVersion();
                                     }
                                 }
                    , WAIT_PERIOD);
        }
    }

    /**
     * Shows the wait overlay (already visible when the chain began in doTicketInfo) and starts the
     * control-data requests with C6.
     */
    private void getControlData() {
        LinearLayout ll = findViewById(R.id.downloadView);
        ll.setVisibility(View.VISIBLE);
        TextView textView = ll.findViewById(R.id.textView);
        textView.setText(R.string.kSTRING_WAIT_PLEASE);
        getControlDataC6();
    }

    private void sendAddInteractiveData() {
        // Bytes 0 to 3 become 0xFF, 0xC6, 0 and -1 (0xFF as a byte); all 20 bytes of the buffer
        // are written, the rest unchanged.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC6;
        value[2] = 0;
        value[3] = -1;
        mLeService.writeRXCharacteristic(value);
    }

    /**
     * Sends the frame built by sendAddInteractiveData after WAIT_PERIOD through mHandler.
     */
    private void addInteractiveData() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         sendAddInteractiveData();
                                     }
                                 }
                    , WAIT_PERIOD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("뒤로갈때", resultCode + "");

    }

    public void doBack(View view) {
        back();
    }

    public void back() {
        PlaceResultActivity.this.finish();
    }

    /**
     * Stores the data, then fills date, place and seat; setPlace runs last because it may open an
     * error dialog and return early.
     */
    public void calculateBarcode(StadiumActivity.ConcertAllData concertAllData) {
        mConcertAllData = concertAllData;
        setTicketDate(mConcertAllData);
        setTicketPlace(mConcertAllData);
        setPlace(mConcertAllData);
    }

    private String getTicketDateString(String year, String month, String day) {
        // append date information
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so "2019", "05", "01" sets May 1, 2019, formatted in the
        // LONG style of the default locale; a non-numeric part throws NumberFormatException.
        calendar.set(Integer.valueOf(year), // year
                Integer.valueOf(month) - 1, // month (0~11)
                Integer.valueOf(day) // day of the month
        );

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(calendar.getTimeZone());
        dateFormat.setCalendar(calendar);
        String strDate = dateFormat.format(calendar.getTime());
        return strDate;
    }

    private void setTicketDate(StadiumActivity.ConcertAllData concertAllData) {
        mSector = "" + concertAllData.getZoneIndex();
        mRow = "" + concertAllData.getRowIndex();
        mSeat = "" + concertAllData.getSeatIndex();

        // get date
        String date = concertAllData.getDate();
        // The same year-month-day split as in makeDeviceMessage; a date that neither separator
        // cuts into three parts makes the index reads below throw.
        String[] dates = date.split("-");
        if (dates.length != 3) dates = date.split("\\.");

        String year = dates[0];
        String month = dates[1];
        String day = dates[2];

        AutofitTextView dateView = findViewById(R.id.place_result_dateview);
        SpannableString dateContent = new SpannableString(getTicketDateString(year, month, day));
        // The view receives the stored date string unchanged, not the localized form.
        dateView.setText(concertAllData.getDate());
    }

    private String getChangedSectorString(String sector) {
        // Maps 1 to 'A', 2 to 'B' and so on by adding 64, so "3" gives 67, which is 'C'.
        return Character.toString((char) (Integer.valueOf(sector) + 64));
    }

    private void setTicketPlace(StadiumActivity.ConcertAllData concertAllData) {
        AutofitTextView placeView = findViewById(R.id.place_result_place_view);
        placeView.setText(concertAllData.getName());
    }

    private void setPlace(StadiumActivity.ConcertAllData concertAllData) {
        StringBuffer zoneContent = new StringBuffer();
        // Parts whose index is 0 are left out: zone index 0 with row "R5" and seat "S12" gives "
        // R5 S12", with a leading space.
        if (concertAllData.getZoneIndex() != 0) zoneContent.append(concertAllData.getZone());
        if (concertAllData.getRowIndex() != 0) {
            zoneContent.append(" ");
            zoneContent.append(concertAllData.getRow());
        }
        if (concertAllData.getSeatIndex() != 0) {
            zoneContent.append(" ");
            zoneContent.append(concertAllData.getSeat());
        }
        String zone = zoneContent.toString();
        SpannableString ss = new SpannableString(zone);

        AutofitTextView ticketView = findViewById(R.id.place_result_ticketview);
        ticketView.setText(ss);

        String[] controlData = concertAllData.getControlData().split(",");
        int length = controlData.length;
        // At least 31 comma-separated control values are needed; fewer show the R502 error, whose
        // button leaves the screen through back.
        if (length < 31) {
            showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR), getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    });
            return;
        }

        int area = GeneralHelper.getInstance(this).getTestAreaNumber();
        // The test area number is 1-based, so area 1 reads controlData[0]; an area of 0 or less
        // shows the error with the area in brackets.
        if (area > 0) {
            int colorIdx = Integer.parseInt(controlData[area - 1]);
            Log.d(TAG, "colorIdx : " + colorIdx);
            // Codes 1 to 25 fall into seven color groups, where codes that differ by 7 share a
            // color: 16 is 2 plus 14, so it is red like 2 and 9. Any other code shows the error
            // dialog.
            switch (colorIdx) {
                case 1:
                case 8:
                case 15:
                case 22:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 0, 255));
                    break;
                case 2:
                case 9:
                case 16:
                case 23:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(255, 0, 0));
                    break;
                case 3:
                case 10:
                case 17:
                case 24:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 128, 0));
                    break;
                case 4:
                case 11:
                case 18:
                case 25:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(255, 255, 0));
                    break;
                case 5:
                case 12:
                case 19:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(167, 0, 255));
                    break;
                case 6:
                case 13:
                case 20:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(255, 140, 0));
                    break;
                case 7:
                case 14:
                case 21:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 128, 0));
                    break;

                default:
                    showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR) + "["+area+"]", getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    back();
                                }
                            });
                    break;
            }
        } else {
            showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR) + "["+area+"]", getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    });
        }
    }

    @Override
    protected void handleMessageFromService(Message msg) {
        StringBuilder builder = new StringBuilder("Handle a message from BLE service: ");
        // Upgrade, GAIA, RWCP and MTU messages only add text to builder. Each response in the
        // check chain posts the next request, so a null payload in any of them returns early and
        // stops the chain there.
        switch (msg.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED: {
                onConnectionStateHasChanged((int) msg.obj);
                break;
            }

            case MessageType.GAIA_SUPPORT: {
                boolean isSupported = ((int) msg.obj == 1);
                builder.append("GAIA_SUPPORT: ").append(isSupported);

                break;
            }

            case MessageType.UPGRADE_SUPPORT: {
                boolean isSupported = ((int) msg.obj == 1);
                builder.append("UPGRADE_SUPPORT: ").append(isSupported);
                break;
            }

            case MessageType.UPGRADE_FINISHED: {
                builder.append("UPGRADE_FINISHED");
                break;
            }

            case MessageType.UPGRADE_REQUEST_CONFIRMATION: {
                int type = (int) msg.obj;
                builder.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
                break;
            }

            case MessageType.UPGRADE_STEP_HAS_CHANGED: {
                int currentStep = (int) msg.obj;
                builder.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(currentStep));
                break;
            }

            case MessageType.UPGRADE_ERROR: {
                UpgradeError error = (UpgradeError) msg.obj;
                builder.append("UPGRADE_ERROR");
                break;
            }

            case MessageType.UPGRADE_UPLOAD_PROGRESS: {
                UploadProgress progress = (UploadProgress) msg.obj;
                builder.append("UPGRADE_UPLOAD_PROGRESS");
                break;
            }

            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                int state = (int) msg.obj;
                builder.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case MessageType.RWCP_SUPPORTED:
                boolean is = (boolean) msg.obj;
                builder.append("RWCP_SUPPORTED: ").append(is);
                break;

            case MessageType.RWCP_ENABLED:
                is = (boolean) msg.obj;
                builder.append("RWCP_ENABLED: ").append(is);
                break;

            case MessageType.TRANSFER_FAILED:
                builder.append("TRANSFER_FAILED");
                break;

            case MessageType.MTU_SUPPORTED:
                is = (boolean) msg.obj;
                builder.append("MTU_SUPPORTED: ").append(is);
                break;

            case MessageType.MTU_UPDATED:
                int size = (int) msg.obj;
                builder.append("MTU_UPDATED: size=").append(size);
                break;

            // 0xFFxx: responses from the device, keyed by the command byte
            case MessageType.LightStickControlCommand_TurnOnColorForPinCode15:
            // The 15 and A5 responses are only logged here.
            case MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5:
                Log.d(TAG, "recv A5");
                break;

            case MessageType.LightStickControlCommand_Battery16:
            case MessageType.LightStickControlCommand_Battery_Response17:
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:
                Log.d(TAG, "placeresultactivity > recv B2");
                break;

            case MessageType.LightStickControlCommand_Firmware18:
            // Both firmware response types are parsed the same way and both continue the chain.
            case MessageType.LightStickControlCommand_FirmwareB4: {
                byte[] txValue = (byte[]) msg.obj;
                Log.d(TAG, "paceresult > recv B4");
                if (txValue == null) {
                    return;
                }
                // Each byte becomes two upper-case hex digits and a space; split drops the
                // trailing empty string, so token i stands for byte i.
                StringBuilder stringBuilder = new StringBuilder(txValue.length);
                for (byte byteChar : txValue) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.d("문자열 : ", stringBuilder + "");
                String[] split_version_data = (new String(stringBuilder)).split(" ");

                //Firmware Version
                mFirmwareVersion = Integer.parseInt(String.valueOf(split_version_data[3].charAt(1)).trim(), 16) + "."
                        + Integer.parseInt(String.valueOf(split_version_data[4].charAt(1)), 16);

                // This value replaces the one above: the low hex digit of byte 3 is the major
                // number and all of byte 4 the minor, so bytes 0x01 and 0x12 give "1.18".
                mFirmwareVersion = Integer.parseInt(String.valueOf(split_version_data[3].charAt(1)).trim(), 16)  +"."+ (Integer.parseInt(String.valueOf(split_version_data[4].charAt(0)), 16) * 16 + Integer.parseInt(String.valueOf(split_version_data[4].charAt(1)), 16));
                // Starts the control-data requests; the CA response later shows the dialog.
                getControlData();
                break;
            }

            case MessageType.LightStickControlCommand_Firmware21:
            case MessageType.LightStickControlCommand_FirmwareB7:
                break;

            case MessageType.LightStickControlCommand_PincodeAD:
                Log.d(TAG, "recv AD");
                break;

            case MessageType.LightStickControlCommand_GetSeatC3: {
                Log.d(TAG, "recv get seat");
                Log.d(TAG, "recv C3");
                byte[] txValue = (byte[]) msg.obj;
                if (txValue == null) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder(txValue.length);
                for (byte byteChar : txValue) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.d("문자열 : ", stringBuilder + "");
                String[] split_data = (new String(stringBuilder)).split(" ");

                // zone, row, seat high, seat low
                mRequestSeatExtraData = Integer.parseInt(String.valueOf(split_data[3]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[4]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[5]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[6]), 16);
                // Example: bytes 3 to 6 of 0x0C, 0x03, 0x00 and 0x25 give "12 3 0 37".
                mTicketInfo = Integer.parseInt(String.valueOf(split_data[3]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[4]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[5]), 16) + " "
                        + Integer.parseInt(String.valueOf(split_data[6]), 16);
                // The firmware request goes out WAIT_PERIOD later.
                requestFirmwareVersion();
                break;
            }

            case MessageType.LightStickControlCommand_SetControlC5: {
                Log.d(TAG, "recv C5");
                break;
            }

            case MessageType.LightStickControlCommand_GetControlC6: {
                Log.d(TAG, "recv C6");
                byte[] txValue = (byte[]) msg.obj;

                if (txValue == null) {
                    return;
                }

                StringBuilder stringBuilder = new StringBuilder(txValue.length);
                for (byte byteChar : txValue) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.d("문자열 : ", stringBuilder + "");
                String[] split_data = (new String(stringBuilder)).split(" ");

                //Control data
                StringBuffer controlBuffer = new StringBuffer();
                // Values start at byte 4, and the last byte is left out; a comma follows every
                // kept value but the last. For the bytes FF C6 00 05 01 02 03 7A this gives
                // "1,2,3".
                for (int i = 4; split_data.length - 1 > i; i++) {
                    String control_data = String.valueOf(split_data[i]);
                    int control_value = Integer.parseInt(control_data, 16);
                    controlBuffer.append(control_value);
                    if (split_data.length - 2 > i) {
                        controlBuffer.append(",");
                    }
                }
                // The C6 block replaces any data left from an earlier check.
                mInteractiveData = controlBuffer.toString();
                Log.d("data_c6", mInteractiveData + "");
                getControlDataC8();
                break;
            }

            case MessageType.LightStickControlCommand_SetControlC7: {
                Log.d(TAG, "recv C7");
                break;
            }

            case MessageType.LightStickControlCommand_GetControlC8: {
                Log.d(TAG, "recv C8");
                byte[] txValue = (byte[]) msg.obj;

                if (txValue == null) {
                    return;
                }

                StringBuilder stringBuilder = new StringBuilder(txValue.length);
                for (byte byteChar : txValue) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.d("문자열 : ", stringBuilder + "");
                String[] split_data = (new String(stringBuilder)).split(" ");

                //Control data
                StringBuffer controlBuffer = new StringBuffer();
                for (int i = 4; split_data.length - 1 > i; i++) {
                    String control_data = String.valueOf(split_data[i]);
                    int control_value = Integer.parseInt(control_data, 16);
                    controlBuffer.append(control_value);
                    if (split_data.length - 2 > i) {
                        controlBuffer.append(",");
                    }
                }
                // The C8 block is appended to the C6 values after a comma.
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + controlBuffer.toString();

                Log.d("data_c8", txValue + "");
                getControlDataCA();
                break;
            }

            case MessageType.LightStickControlCommand_SetControlC9: {
                Log.d(TAG, "recv C9");
                break;
            }

            case MessageType.LightStickControlCommand_GetControlCA: {
                Log.d(TAG, "recv CA");
                // The wait overlay is hidden before the null check, so it goes away even when the
                // payload is missing.
                LinearLayout ll = findViewById(R.id.downloadView);
                ll.setVisibility(View.GONE);
                byte[] txValue = (byte[]) msg.obj;

                if (txValue == null) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder(txValue.length);
                for (byte byteChar : txValue) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.d("문자열 : ", stringBuilder + "");
                String[] split_data = (new String(stringBuilder)).split(" ");
                StringBuffer controlBuffer = new StringBuffer();
                for (int i = 4; split_data.length - 1 > i; i++) {
                    String control_data = String.valueOf(split_data[i]);
                    int control_value = Integer.parseInt(control_data, 16);
                    controlBuffer.append(control_value);
                    if (split_data.length - 2 > i) {
                        controlBuffer.append(",");
                    }
                }
                // The CA block is appended after the C8 values, completing the list shown as the
                // device's interactive data.
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + controlBuffer.toString();
                // All three results are in place at this point, so the check dialog is built and
                // shown.
                showDeviceMessage();
                break;
            }

            default:
                builder.append("UNKNOWN MESSAGE: ").append(msg);
        }
    }

    @Override
    protected void onServiceConnected() {
        // isConnected becomes true here only if the service is already connected when it binds.
        if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            isConnected = true;
        }
    }

    @Override
    protected void onServiceDisconnected() {
        isConnected = false;
    }

    private void onConnectionStateHasChanged(int state) {
        // The states follow BluetoothProfile: 0 disconnected, 1 connecting, 2 connected; other
        // values are ignored. The previous toast is cancelled each time so messages do not queue
        // up.
        if (state == 0) {
            ConnectionManager.getInstance().setConnectionState(0L);
            isConnected = false;
            if(mToast != null) mToast.cancel();
            // On disconnect the stored firmware version is set to a single space, and backTop then
            // returns to MainActivity.
            GeneralHelper.getInstance(PlaceResultActivity.this).setDeviceFirmwareVersion(" ");
            mToast = Toast.makeText(this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
            mToast.show();
            backTop();
        } else if (state == 1) {
            if(mToast != null) mToast.cancel();
            mToast = Toast.makeText(this, R.string.kSTRING_NOW_CONNECTING, Toast.LENGTH_SHORT);
            mToast.show();
        } else if (state == 2) {
            ConnectionManager.getInstance().setConnectionState(1L);
            isConnected = true;
            if(mToast != null) mToast.cancel();
            mToast = Toast.makeText(this, getString(R.string.kSTRING_NOW_CONNECTED), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and finishes the
     * activities above it, this one included, instead of creating a second MainActivity.
     */
    public void backTop() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Waits 500 ms, then reconnects to the last stored device address when both the service and an
     * address exist; nothing is shown to the user.
     */
    public void connectLastDeviceNoAlert() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            String address = GeneralHelper.from(PlaceResultActivity.this).getLastDevice();

            if (mService != null && address != null) {
                mService.connectWithAddress(address);
            }
        }, 500);
    }
}
