/*
 * Shows the ticket being confirmed (date, venue name, zone/row/seat text and a test-area colour)
 * from the concert data that GeneralHelper holds, sets the background skin, and then takes the
 * light stick through a fixed chain of BLE exchanges. onCreate ends by posting a C5 request.
 * handleMessageFromService takes each reply, turns its payload bytes into comma-separated decimal
 * values in mInteractiveData, and sends the next request: C7 after C5, and C9 after C7. After the
 * C9 reply the wait view is hidden and the seat packet is sent. The C1 reply patches four of the
 * collected values with the device's seat bytes, saves the result as the device setting and, when
 * a network is available, posts seat statistics. mConcertAllData is shared by every step, and
 * calculateBarcode must fill mSector, mRow and mSeat before the seat packet is built.
 */
package com.brirafen.itzy.Place;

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
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceConfirmActivity extends ModelActivity {
    /**
     * Delay in milliseconds before the posted C5 request runs on mHandler.
     */
    private static final long WAIT_PERIOD = 300;
    private final static String TAG = "PlaceConfirmActivity";

    /**
     * Ticket being confirmed; read by the view setters, the C5, C7 and C9 requests, the C1
     * statistics upload and makeDeviceMessage.
     */
    private StadiumActivity.ConcertAllData mConcertAllData;
    /**
     * Zone, row and seat indices as decimal strings, set by setTicketDate and parsed back to ints
     * in startTransferSeatData; they stay null until calculateBarcode runs.
     */
    private String mSector = null;
    private String mRow = null;
    private String mSeat = null;
    private BLEService mBleService;
    /**
     * One toast reused for connection states; it is cancelled before each new one, so messages
     * don't queue.
     */
    Toast mToast;
    boolean mIsBound = false;
    /**
     * Four decimal values from bytes 4 to 7 of the C1 reply, separated by single spaces, e.g. "3
     * 10 1 23"; showSeatAlertAndFinish reads them as sector, row, seat hundreds and seat
     * remainder.
     */
    private String mRequestSeatExtraData = "";
    /**
     * Comma-separated decimal values built from the C5 payload, then extended with the C7 and C9
     * payloads in that order; the C1 handler then overwrites entries 34 to 37.
     */
    private String mInteractiveData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before calculateBarcode and refreshUI, since both look up views
        // with findViewById.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place_confirm);

        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllDataExtra();
        // calculateBarcode stores the same data again, fills the ticket views and sets mSector,
        // mRow and mSeat, which the seat packet sent after the C9 reply depends on.
        calculateBarcode(mConcertAllData);

        refreshUI();
        // Starts the BLE chain: the C5 request now, then C7, C9 and the seat packet as each reply
        // arrives in handleMessageFromService.
        setControlDataC5();
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA");

        return intentFilter;
    }

    @Override
    public void finish() {

        // Done, change, back and the completion dialogs all close through here, so each of them
        // plays the end animation pair.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void refreshUI() {
        // Fonts are loaded from assets on every call: bold for the title and both buttons, regular
        // for the two ticket lines.
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView navTitle = findViewById(R.id.place_result_navititleview);
        AutofitTextView ticketDate = findViewById(R.id.place_ticket_date_view);
        AutofitTextView ticketInfo = findViewById(R.id.place_ticket_info_view);
        DoneButton doneButton = findViewById(R.id.place_result_donebutton);
        DoneButton changeButton = findViewById(R.id.place_info_changebutton);

        navTitle.setTypeface(typefaceBold);
        ticketDate.setTypeface(typefaceRegular);
        ticketInfo.setTypeface(typefaceRegular);
        doneButton.setTypeface(typefaceBold);
        changeButton.setTypeface(typefaceBold);

        // The done button is enabled one second after the UI is built and keeps the layout's state
        // until then; new Handler() binds to the calling thread's looper, so this has to run on
        // the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doneButton.setEnabled(true);
            }
        }, 1000);

        initSkinImage();
    }

    /**
     * Loads the downloaded main skin URL into the background view on the UI thread. Memory and
     * disk caching are both off, so Glide loads the image again on every call, and an empty URL
     * leaves the view unchanged.
     */
    private void showMainBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String skinURL = GeneralHelper.getInstance(PlaceConfirmActivity.this).getMainSkinDownload();

                if(!"".equals(skinURL)) {
                    ImageView imageView = PlaceConfirmActivity.this.findViewById(R.id.bg_imageview);
                    Glide.with(PlaceConfirmActivity.this).load(skinURL).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }
            }
        });
    }

    /**
     * Picks the background in one of three ways. A negative skin index uses the main skin URL.
     * Otherwise, when the member skin metadata exists and the member download flag is set, the
     * image whose member order equals the index is loaded from the app files directory. Failing
     * that, a bundled file from the "background" asset folder is used, falling back to the main
     * skin when none is found.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView imageView = findViewById(R.id.bg_imageview);

        Log.d("skinIdx", "" + skinIdx);

        if(skinIdx < 0) {
            showMainBackground();
        } else {
            JSONObject jsonObject = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
            Boolean skinState = GeneralHelper.getInstance(this).getMemberSkinDownload();

            // Both the parsed metadata and the member-skin download flag are needed before the
            // downloaded files are used.
            if(jsonObject != null && skinState){
                int imageCount = 0;
                try {
                    imageCount = jsonObject.getJSONArray("images").length();
                } catch (JSONException e) {
                    // If the "images" array can't be read, imageCount stays 0, so the loop below
                    // does nothing and only the main background is shown.
                    e.printStackTrace();
                    showMainBackground();
                }

                for (int i = 0; i < imageCount ; i ++){
                    Log.d("\ub2e4\uc6b4\ub85c\ub4dc \ud655\uc778", "\uc751\uc751" +i);
                    try {
                        JSONObject memberJSON = jsonObject.getJSONArray("images").getJSONObject(i).getJSONObject("member");
                        String name = (String)memberJSON.get("name");
                        int order = (Integer)memberJSON.get("order");

                        // Matching is by member order, e.g. skinIdx 2 selects the entry whose
                        // member.order is 2; if no entry matches, the view keeps its current
                        // image.
                        if(skinIdx == order){
                            String bg_skin = jsonObject.getJSONArray("images").getJSONObject(i).getString("backgroundName");

                            // An empty backgroundName loads nothing, but the break below still
                            // ends the search at the first matching entry.
                            if(bg_skin != null && bg_skin.length() > 0) {
                                Glide.with(this).load("file://" + getFilesDir().toString() + "/" + bg_skin).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                                Log.d("PlaceConfirmActivity", "load from local disk");
                            }

                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A bad entry shows the main background and the loop goes on, so a later
                        // matching entry can still replace it.
                        showMainBackground();
                    }
                }
            } else {
                // Asset fallback: the helper returns the file for this index from the "background"
                // asset folder, and a null result shows the main skin instead.
                SkinImage skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", skinIdx > 0 ? skinIdx : 0);

                if(skinImage != null) {
                    try {
                        // Decodes the asset stream straight into a Drawable; if the asset can't be
                        // opened, the IOException is only logged and the view keeps its image.
                        imageView.setImageDrawable(Drawable.createFromStream(getAssets().open(skinImage.filePath), null));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMainBackground();
                }

                Log.d(TAG, "load from resource");
            }
        }
    }

    /**
     * Sets RESULT_OK for the starting activity and closes through the overridden finish.
     */
    public void doDone(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void addInteractiveData() {
        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAddInteractiveData();
                }
            }, WAIT_PERIOD);
        }
    }

    private void sendRequestTicketSeatInfo() {
        if (mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        mService.requestC3();
    }

    private void startTransferSeatData() {
        // mSector, mRow and mSeat must hold decimal integers here; setTicketDate fills them from
        // the ticket indices.
        int nSector = Integer.valueOf(mSector);
        int nRow = Integer.valueOf(mRow);
        int nSeat = Integer.valueOf(mSeat);

        // The seat is stored on the service as well as being sent in the packet below.
        this.mService.setSeatData(nSector, nRow, nSeat);

        // The packet is framed by 0xFF at both ends, and the seat is split into hundreds and
        // remainder, e.g. seat 123 becomes bytes 1 and 23. Each byte cast keeps only the low 8
        // bits, so a sector or row above 255 wraps.
        byte[] data = {(byte)0xFF, (byte)0xC1, (byte)0x04, (byte)nSector, (byte)nRow, (byte)(nSeat / 100), (byte) (nSeat % 100), (byte)0xFF};

        if (this.mService != null) {
            this.mService.sendLightStickPacket(data, false);
        }
    }

    private void startTransferControlData() {
        LinearLayout downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView downloadMessage = downloadView.findViewById(R.id.textView);
        downloadMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        setControlDataC5();
    }

    /**
     * Posts the C5 request WAIT_PERIOD ms later when the ticket carries control data. Without
     * control data it shows an error dialog whose button disconnects the device and clears the
     * stored last device.
     */
    private void setControlDataC5() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mService is read when the runnable runs, 300 ms after posting, not when
                        // it is posted.
                        if (mService != null) {
                            mService.requestC5(mConcertAllData);
                        }
                    }
                }, WAIT_PERIOD);
            }
        }
        else {
            showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR), getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mService.disconnectDevice();
                    GeneralHelper.from(PlaceConfirmActivity.this).setLastDevice(null);
                }
            });
        }
    }

    /**
     * Called from the C5 reply handler; requests the C7 block 10 ms later, and only when control
     * data is present. Its reply is appended to mInteractiveData.
     */
    private void setControlDataC7() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestC7(mConcertAllData);
                    }
                }, 10);
            }
        }
    }

    /**
     * Called from the C7 reply handler; its reply completes mInteractiveData and leads to the seat
     * packet.
     */
    private void setControlDataC9() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestC9(mConcertAllData);
                    }
                }, 10);
            }
        }
    }

    private  void sendAddInteractiveData() {
        if (mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {

            String[] strList = mConcertAllData.getControlData().split(",");
            byte[] value = new byte[] { (byte)0xFF, (byte)0xC5, (byte)0x0B,
                    (byte)Integer.parseInt(strList[0]), (byte)Integer.parseInt(strList[1]), (byte)Integer.parseInt(strList[2]),
                    (byte)Integer.parseInt(strList[3]), (byte)Integer.parseInt(strList[4]), (byte)Integer.parseInt(strList[5]),
                    (byte)Integer.parseInt(strList[6]), (byte)Integer.parseInt(strList[7]), (byte)Integer.parseInt(strList[8]),
                    (byte)Integer.parseInt(strList[9]), (byte)Integer.parseInt(strList[10]), (byte)0xFF};
            mBleService.writeRXCharacteristic(value);
            Log.d("data", "data send!");
        }
    }

    private void requestTicketSeatInfo() {
        LinearLayout downloadView = findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView downloadMessage = downloadView.findViewById(R.id.textView);
        downloadMessage.setText(R.string.kSTRING_WAIT_PLEASE);

        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestTicketSeatInfo();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Closes this screen without setting a result, the same as doBack.
     */
    public void doChange(View view) {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result code; no result is acted on.
        Log.d("\ub4a4\ub85c\uac08\ub54c", "" + resultCode);
    }

    public void doBack(View view) {
        back();
    }

    public void back() {
        finish();
    }

    /**
     * Formats year, month and day as a locale long date. The month arrives 1-based, so it is
     * reduced by one for Calendar, e.g. "7" becomes index 6. The time-of-day fields keep the
     * current time, and non-numeric parts throw NumberFormatException.
     */
    private String getTicketDateString(String year, String month, String day)  {
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Integer.valueOf(year), Integer.valueOf(month) -1,  Integer.valueOf(day));
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        df.setTimeZone(todayDate.getTimeZone());
        df.setCalendar(todayDate);
        String dateString = df.format(todayDate.getTime());
        return dateString;
    }

    private void setTicketDate(StadiumActivity.ConcertAllData data) {
        // Stores the indices as strings for startTransferSeatData; an index of 0 becomes "0".
        this.mSector = data.getZoneIndex() + "";
        this.mRow = data.getRowIndex() + "";
        this.mSeat = data.getSeatIndex() + "";

        // Dates are split on "-" and, if that doesn't give three parts, on "."; at least three
        // parts are needed, or strList[2] is out of range.
        String[] strList = data.getDate().split("-");
        if(strList.length != 3) {
            strList = data.getDate().split("\\.");
        }
        String year = strList[0];
        String month = strList[1];
        String day = strList[2];

        AutofitTextView ticketDate = findViewById(R.id.place_ticket_date_view);
        SpannableString s = new SpannableString(getTicketDateString(year, month ,day));

        // The view shows the date string as given.
        ticketDate.setText(data.getDate());

    }

    private String getChangedSectorString(String sector) {
        return Character.toString((char)(Integer.valueOf(sector) + 64));
    }
    /**
     * Shows the concert name as the place line.
     */
    private void setTicketPlace(StadiumActivity.ConcertAllData data) {

        AutofitTextView ticketPlace = findViewById(R.id.place_ticket_place_view);

        ticketPlace.setText(data.getName());

    }

    /**
     * An index of 0 leaves its part out, and row and seat are each prefixed by a space, e.g. zone
     * index 2, row index 0 and seat index 5 give the zone text, a space and the seat text.
     */
    private void setPlace(StadiumActivity.ConcertAllData data) {
        StringBuffer buffer = new StringBuffer();
        if (data.getZoneIndex() != 0) {
            buffer.append(data.getZone());
        }
        if (data.getRowIndex() != 0) {
            buffer.append(" ").append(data.getRow());
        }
        if (data.getSeatIndex() != 0) {
            buffer.append(" ").append(data.getSeat());
        }

        String text = buffer.toString();


        AutofitTextView ticketInfo = findViewById(R.id.place_ticket_info_view);
        SpannableString s = new SpannableString(text);

        ticketInfo.setText(s);

        // Empty control data has no test area to show; setControlDataC5 shows its error dialog.
        if (TextUtils.isEmpty(data.getControlData())) {
            return;
        }
        String[] strList = data.getControlData().split(",");

        // The test area number is 1-based: 3 reads the third control value, so it must not exceed
        // the number of values.
        int testAreaIdx = GeneralHelper.getInstance(this).getTestAreaNumber();
        if(testAreaIdx > 0) {

            int colorIdx = Integer.parseInt(strList[testAreaIdx - 1]);
            Log.d(TAG, "colorIdx : " + colorIdx);

            // Values map to colours in steps of 7. 1, 8, 15 and 22 give (0,0,255); 2, 9, 16 and 23
            // give (255,0,0); 3, 10, 17, 24 and also 7, 14, 21 give (0,128,0); 4, 11, 18 and 25
            // give (255,255,0); 5, 12 and 19 give (167,0,255); 6, 13 and 20 give (255,140,0). Any
            // other value, such as 0 or 26, paints white and shows the error dialog with the test
            // area number.
            switch (colorIdx) {
                case 1:
                case 8:
                case 15:
                case 22:
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 0, 0xFF));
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
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 0x80, 0));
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
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(0, 0x80, 0));
                    break;
                default :
                    findViewById(R.id.view_testArea).setBackgroundColor(Color.rgb(255, 255, 255));
                    showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR) + "[" + testAreaIdx +"]", getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mService.disconnectDevice();
                            GeneralHelper.from(PlaceConfirmActivity.this).setLastDevice(null);
                        }
                    });
                    break;
            }
        } else {
            // A test area number of 0 or less shows the same error dialog with that number, and no
            // colour is set.
            showConfirmView(getString(R.string.kSTRING_TEST_AREA_ERROR) + "[" + testAreaIdx +"]", getString(R.string.kSTRING_TEST_AREA_ERROR_R502), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mService.disconnectDevice();
                    GeneralHelper.from(PlaceConfirmActivity.this).setLastDevice(null);
                }
            });
        }

    }

    /**
     * Stores the data and fills the date, place and seat views, so it must run after
     * setContentView; setTicketDate also prepares the seat strings used by the seat packet.
     */
    public void calculateBarcode(StadiumActivity.ConcertAllData data) {
        mConcertAllData = data;
        setTicketDate(data);
        setTicketPlace(data);
        setPlace(data);
    }

    /**
     * Builds the completion dialog text: a line break, the date, a blank line, the concert name
     * and a blank line, then the zone, row and seat texts, each only when the value the device
     * reported matches the stored ticket. Any null or non-numeric argument throws
     * NumberFormatException.
     */
    private String makeDeviceMessage(String sector, String row, String seat1, String seat2) {
        Log.d(TAG, "tostring : sector = " + sector);
        Log.d(TAG, "tostring : row = " + row);
        Log.d(TAG, "tostring : seat1 = " + seat1);
        Log.d(TAG, "tostring : seat2 = " + seat2);

        StringBuilder message = new StringBuilder();
        message.append(System.getProperty("line.separator"));
        String[] strList = mConcertAllData.getDate().split("-");
        if(strList.length != 3) {
            strList = mConcertAllData.getDate().split("\\.");
        }
        String year = strList[0];
        String month = strList[1];
        String day = strList[2];
        String ticketDay = getTicketDateString(year, month ,day);
        message.append(mConcertAllData.getDate());
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));

        message.append(mConcertAllData.getName());
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));

        // A sector that doesn't match leaves out the zone, but a matching row or seat is still
        // appended with its leading space.
        if(mConcertAllData.getZoneIndex() == Integer.parseInt(sector)) {
            message.append(mConcertAllData.getZone());
        }
        // Row 0 leaves out the row text.
        if(Integer.parseInt(row) != 0) {
            if(mConcertAllData.getRowIndex() == Integer.parseInt(row)) {
                String rowString = mConcertAllData.getRow();
                message.append(" ").append(rowString);
            }
        }
        // With seat1 at 0, seat2 alone is the seat number (skipped if also 0); otherwise the seat
        // is seat1 * 100 + seat2, e.g. "1" and "23" give 123.
        if(Integer.parseInt(seat1) == 0) {
            if(Integer.parseInt(seat2) != 0) {
                if(mConcertAllData.getSeatIndex() == Integer.parseInt(seat2)) {
                    String seat = mConcertAllData.getSeat();
                    message.append(" ").append(seat);
                }
            }
        } else {
            int seatNumber = Integer.parseInt(seat1) * 100 + Integer.parseInt(seat2);
            if(mConcertAllData.getSeatIndex() == seatNumber) {
                message.append(" ").append(mConcertAllData.getSeat());
            }
        }

        return message.toString();
    }

     private void seatStatistics(String seatIndices, String seatWords, String control, String date, String appVersion) {
        APIClient.seatStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("jslee", "onFailure");
                super.onFailure(statusCode, headers, responseString, throwable);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        }, seatIndices, seatWords, control, date, appVersion);
    }

    @Override
    protected void handleMessageFromService(Message message) {
        StringBuilder sb = new StringBuilder("Handle a message from BLE service: ");
        // What message.obj holds depends on message.what: an Integer for state codes, a Boolean
        // for the RWCP and MTU flags, and a byte[] for device replies. The LightStickControlCommand
        // cases are 0xFF00 plus the command byte that is logged, e.g. SetSeatC1 is 0xFFC1.
        switch (message.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                onConnectionStateHasChanged((Integer) message.obj);
                break;

            case MessageType.GAIA_SUPPORT:
                // Only 1 means supported; any other value gives false.
                boolean isGaiaSupported = (Integer) message.obj == 1;
                sb.append("GAIA_SUPPORT: ").append(isGaiaSupported);
                break;

            case MessageType.UPGRADE_SUPPORT:
                boolean isUpgradeSupported = (Integer) message.obj == 1;
                sb.append("UPGRADE_SUPPORT: ").append(isUpgradeSupported);
                break;

            case MessageType.UPGRADE_FINISHED:
                sb.append("UPGRADE_FINISHED");
                break;

            case MessageType.UPGRADE_REQUEST_CONFIRMATION:
                int type = (Integer) message.obj;
                sb.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
                break;

            case MessageType.UPGRADE_STEP_HAS_CHANGED:
                int step = (Integer) message.obj;
                sb.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(step));
                break;

            case MessageType.UPGRADE_ERROR:
                UpgradeError error = (UpgradeError) message.obj;
                sb.append("UPGRADE_ERROR");
                break;

            case MessageType.UPGRADE_UPLOAD_PROGRESS:
                UploadProgress progress = (UploadProgress) message.obj;
                sb.append("UPGRADE_UPLOAD_PROGRESS");
                break;

            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                int state = (Integer) message.obj;
                sb.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case MessageType.RWCP_SUPPORTED:
                boolean isRWCPSupported = (Boolean) message.obj;
                sb.append("RWCP_SUPPORTED: ").append(isRWCPSupported);
                break;

            case MessageType.RWCP_ENABLED:
                boolean isRWCPEnabled = (Boolean) message.obj;
                sb.append("RWCP_ENABLED: ").append(isRWCPEnabled);
                break;

            case MessageType.TRANSFER_FAILED:
                sb.append("TRANSFER_FAILED");
                break;

            case MessageType.MTU_SUPPORTED:
                boolean isMTUSupported = (Boolean) message.obj;
                sb.append("MTU_SUPPORTED: ").append(isMTUSupported);
                break;

            case MessageType.MTU_UPDATED:
                int newSize = (Integer) message.obj;
                sb.append("MTU_UPDATED: ").append("size=").append(newSize);
                break;

            // The pin-code and battery replies only log on this screen.
            case MessageType.LightStickControlCommand_TurnOnColorForPinCode15:
            case MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5:
                Log.d("PlaceConfirmActivity", "recv A5");
                break;

            case MessageType.LightStickControlCommand_Battery16:
            case MessageType.LightStickControlCommand_Battery_Response17:
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:
                Log.d("PlaceConfirmActivity", "placeconfirmactivity > recv B2");
                break;

            // Firmware and C3 replies are ignored here.
            case MessageType.LightStickControlCommand_Firmware18:
            case MessageType.LightStickControlCommand_Firmware21:
            case MessageType.LightStickControlCommand_FirmwareB4:
            case MessageType.LightStickControlCommand_FirmwareB7:
            case MessageType.LightStickControlCommand_GetSeatC3:
                break;

            case MessageType.LightStickControlCommand_PincodeAD:
                Log.d(TAG, "recv AD");
                break;

            // C1: seat info reply from the device
            case MessageType.LightStickControlCommand_SetSeatC1:
                Log.d(TAG, "recv C1");

                // Only the payload is parsed below, so a null payload ends handling.
                byte[] dataC1 = (byte[]) message.obj;

                if (dataC1 == null) {
                    return;
                }
                // Each byte becomes two uppercase hex digits and a space; Byte values format
                // unsigned, so 0xFF reads "FF" and parses back to 255.
                final StringBuilder stringBuilderC1 = new StringBuilder(dataC1.length);
                for (byte byteChar : dataC1) {
                    stringBuilderC1.append(String.format("%02X ", byteChar));
                }
                Log.d(TAG, "PlaceConfirm > \ubb38\uc790\uc5f41 : " + stringBuilderC1);

                String stringFromDataC1 = new String(stringBuilderC1);
                // Splitting on spaces drops the trailing empty token, so the array has exactly one
                // entry per byte.
                String[] dataArrayC1 = stringFromDataC1.split(" ");
                // Bytes 4 to 7 are kept as decimals for showSeatAlertAndFinish, e.g. 03 0A 01 17
                // gives "3 10 1 23".
                mRequestSeatExtraData = Integer.parseInt(String.valueOf(dataArrayC1[4]), 16) + " " +
                        Integer.parseInt(String.valueOf(dataArrayC1[5]), 16) + " " +
                        Integer.parseInt(String.valueOf(dataArrayC1[6]), 16) + " " +
                        Integer.parseInt(String.valueOf(dataArrayC1[7]), 16);
                GeneralHelper generalHelper = GeneralHelper.getInstance(this);
                generalHelper.setConcertAllData(mConcertAllData);
                String deviceSetting = mInteractiveData;
                // mInteractiveData must already hold at least 38 values from the C5, C7 and C9
                // replies, since entries 34 to 37 are replaced below.
                String[] deviceSettingArray = deviceSetting.split(",");

                // The same four seat bytes overwrite entries 34 to 37, and the array is then
                // joined back with commas and saved as the device setting.
                deviceSettingArray[34] = String.valueOf(Integer.parseInt(String.valueOf(dataArrayC1[4]), 16));
                deviceSettingArray[35] = String.valueOf(Integer.parseInt(String.valueOf(dataArrayC1[5]), 16));
                deviceSettingArray[36] = String.valueOf(Integer.parseInt(String.valueOf(dataArrayC1[6]), 16));
                deviceSettingArray[37] = String.valueOf(Integer.parseInt(String.valueOf(dataArrayC1[7]), 16));

                deviceSetting = String.join(",", deviceSettingArray);
                generalHelper.saveControlStringDeviceSetting(deviceSetting);

                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Statistics are posted only when the helper reports a usable network. The upload
                // carries the comma-joined indices, the concatenated zone, row and seat text, the
                // control data, the date and the app version.
                boolean isNetworkOK = GeneralHelper.getInstance(this).getWhatKindOfNetwork(this);
                if(isNetworkOK)
                    APIClient.seatStatistics(new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // A failed upload shows an untitled alert whose button does nothing; a
                            // successful one is ignored.
                            showAlertViewNoTitle("[statistics network error]", PlaceConfirmActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                        }
                    }, mConcertAllData.getZoneIndex() + "," + mConcertAllData.getRowIndex() + "," + mConcertAllData.getSeatIndex(), mConcertAllData.getZone() + mConcertAllData.getRow() + mConcertAllData.getSeat() , mConcertAllData.getControlData(), mConcertAllData.getDate(), versionName);

                return;

            case MessageType.LightStickControlCommand_SetControlC5:
                Log.d(TAG, "recv C5");

                byte[] dataC5 = (byte[]) message.obj;

                if (dataC5 == null) {
                    return;
                }
                final StringBuilder stringBuilderC5 = new StringBuilder(dataC5.length);

                for (byte byteChar : dataC5) {
                    stringBuilderC5.append(String.format("%02X ", byteChar));
                }

                Log.d("PlaceConfirm > \ubb38\uc790\uc5f42 : ", String.valueOf(stringBuilderC5));

                String stringFromDataC5 = new String(stringBuilderC5);
                String[] dataArrayC5 = stringFromDataC5.split(" ");
                int controlData1RXContents = Integer.parseInt(String.valueOf(dataArrayC5[3]), 16);
                StringBuffer data = new StringBuffer();

                // skip the 4-byte header and the trailing byte
                for (int i = 4; dataArrayC5.length - 1 > i; i++)
                {

                    // Each token is parsed as base 16, e.g. "C5" gives 197.
                    data.append(Integer.parseInt(String.valueOf(dataArrayC5[i]), 16));

                    // A comma follows every value except the last, so a 7-byte reply gives payload
                    // bytes 4 and 5 as "a,b".
                    if(dataArrayC5.length - 2 > i) {
                        data.append(",");
                    }
                }
                // The C5 payload replaces any earlier content, so a new chain starts fresh before
                // C7 is requested.
                mInteractiveData = data.toString();
                setControlDataC7();
                break;

            case MessageType.LightStickControlCommand_GetControlC6:
                Log.d(TAG, "recv C6");
                break;

            case MessageType.LightStickControlCommand_SetControlC7:
                Log.d(TAG, "recv C7");

                byte[] dataC7 = (byte[]) message.obj;

                if (dataC7 == null) {
                    return;
                }
                final StringBuilder stringBuilderC7 = new StringBuilder(dataC7.length);

                for (byte byteChar : dataC7) {
                    stringBuilderC7.append(String.format("%02X ", byteChar));
                }
                Log.d("PlaceConfirm > \ubb38\uc790\uc5f43 : ", String.valueOf(stringBuilderC7));

                String stringFromDataC7 = new String(stringBuilderC7);
                String[] dataArrayC7 = stringFromDataC7.split(" ");
                StringBuffer data7 = new StringBuffer();

                for (int i = 4; dataArrayC7.length - 1 > i; i++)
                {
                    data7.append(Integer.parseInt(String.valueOf(dataArrayC7[i]), 16));

                    if(dataArrayC7.length - 2 > i) {
                        data7.append(",");
                    }
                }
                // C7 and C9 payloads are appended after a comma, so the reply order decides where
                // each value sits in mInteractiveData.
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + data7.toString();
                Log.d("data_c7", "" + dataC7);

                setControlDataC9();
                break;

            case MessageType.LightStickControlCommand_GetControlC8:
                Log.d(TAG, "recv C8");
                break;

            case MessageType.LightStickControlCommand_SetControlC9:
                Log.d(TAG, "recv C9");

                byte[] dataC9 = (byte[]) message.obj;

                if (dataC9 == null) {
                    return;
                }
                final StringBuilder stringBuilderC9 = new StringBuilder(dataC9.length);

                for (byte byteChar : dataC9) {
                    stringBuilderC9.append(String.format("%02X ", byteChar));
                }
                Log.d("PlaceConfirm > \ubb38\uc790\uc5f44 : ", String.valueOf(stringBuilderC9));

                String stringFromDataC9 = new String(stringBuilderC9);
                String[] dataArrayC9 = stringFromDataC9.split(" ");
                StringBuffer data9 = new StringBuffer();

                for (int i = 4; dataArrayC9.length - 1 > i; i++)
                {
                    data9.append(Integer.parseInt(String.valueOf(dataArrayC9[i]), 16));

                    if(dataArrayC9.length - 2 > i) {
                        data9.append(",");
                    }
                }
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + data9.toString();

                // With all three blocks collected, the wait view is hidden and the seat packet is
                // sent; its C1 reply is handled in the case above.
                LinearLayout downloadView = findViewById(R.id.downloadView);
                downloadView.setVisibility(View.GONE);
                startTransferSeatData();
                break;

            case MessageType.LightStickControlCommand_GetControlCA:
                Log.d(TAG, "recv CA");
                break;

            default:
                sb.append("UNKNOWN MESSAGE: ").append(message);
                break;
        }
    }

    /**
     * Reads sector, row and the two seat parts from mRequestSeatExtraData and shows them in a
     * completion dialog whose button returns RESULT_OK and closes the screen. Each loop pass takes
     * four tokens, so when more than four are stored, the last group wins.
     */
    void showSeatAlertAndFinish() {
        StringTokenizer stringTokenizer = new StringTokenizer(mRequestSeatExtraData, " ");
        String sector = null;
        String row = null;
        String seat1 = null;
        String seat2 = null;

        while (stringTokenizer.hasMoreTokens())
        {
            sector = stringTokenizer.nextToken();
            row = stringTokenizer.nextToken();
            seat1 = stringTokenizer.nextToken();
            seat2 = stringTokenizer.nextToken();

        }
        // With no seat reply stored, the four strings stay null and makeDeviceMessage throws, so
        // the catch shows "---" as the message; both dialogs end the same way.
        try {
            String message = makeDeviceMessage(sector, row, seat1, seat2);
            showAlertView(getString(R.string.kSTRING_ALERT_COMPLETE), message, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } catch (Exception e) {
            showAlertView(getString(R.string.kSTRING_ALERT_COMPLETE), "---", this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onServiceConnected() {
        // Runs once the service binding is ready and asks the service for its current connection
        // state.
        if (this.mService != null) {
            this.mService.getConnectionState();
        }
    }

    @Override
    protected void onServiceDisconnected() {

    }

    private void onConnectionStateHasChanged(int connectionState) {
        // The raw state is stored first. State 0 then stores 0 and state 2 stores 1, while state 1
        // keeps its raw value. Other values only store the raw state.
        ConnectionManager.getInstance().setConnectionState(connectionState);

        if ( connectionState == 0) {
            ConnectionManager.getInstance().setConnectionState(0L);
            if(mToast != null)
                mToast.cancel();
            // On disconnect, the stored firmware version is reset to a single space and the app
            // returns to MainActivity.
            GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");
            mToast = Toast.makeText(this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
            mToast.show();

            backTop();
        }
        else if ( connectionState == 1) {
            // Cancelling the previous toast lets the newest state show at once.
            if(mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(this, R.string.kSTRING_NOW_CONNECTING, Toast.LENGTH_SHORT);
            mToast.show();
        }
        else if ( connectionState == 2) {
            ConnectionManager.getInstance().setConnectionState(1L);
            if(mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(this, getString(R.string.kSTRING_NOW_CONNECTED), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void backTop() {
        // BackTop
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task, closes the
        // activities above it, including this one, and hands the intent to that instance instead
        // of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void connectLastDeviceNoAlert() {
        // After 500 ms, connects to the stored last device address, but only if the service is
        // bound and an address is stored; no dialog is shown either way. The Handler uses the
        // calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            String lastAddress = GeneralHelper.from(this).getLastDevice();
            if (this.mService != null && lastAddress != null) {
                this.mService.connectWithAddress(lastAddress);
            }

        }, 500);
    }
}
