/*
 * Drives a screen that shows the chosen concert date and place, then pushes that selection to a
 * connected light stick over the inherited BLE service and reports it to a server. onCreate fills
 * the date and place text from the shared concert data and reads the date, zone, row, seat and
 * extra lists from the launching intent. The done button starts a chain in which each device
 * reply, delivered to handleMessageFromService, triggers the next request: C5, C7 and C9 replies
 * append comma-joined decimal values to mInteractiveData, and the C9 reply sends the seat packet.
 * The C1 reply for that packet posts seat statistics, and on either server outcome the selection
 * is saved and the screen finishes with RESULT_OK.
 */
package com.brirafen.itzy.Place;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Common.Service.BLEService;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

/**
 * Relies on mService and mHandler from ModelActivity, which must be set before any of the request
 * steps run; its requests assume the intent extras were present.
 */
public class ControlDataTransferActivity extends ModelActivity {
    private final static String TAG = "ControlDataTransferActivity";

    private BLEService mBleService;

    private StadiumActivity.ConcertAllData mConcertAllData;

    private ConcertJsonParser.ConcertDate mConcertDate;
    private ConcertJsonParser.ZoneData mZoneData;
    private ConcertJsonParser.RowData mRowData;
    private ConcertJsonParser.SeatData mSeatData;
    private ConcertJsonParser.ExtData mExtData;
    /**
     * Text forms of the zone, row and seat indexes, filled by setTicketDate.
     */
    private String mSector=null, mRow=null, mSeat=null;

    /**
     * Replaced in onCreate by whatever map the intent carries under "ext", so it is null when that
     * extra is missing.
     */
    private HashMap<Integer, ConcertJsonParser.ExtData> mExtList=new LinkedHashMap<>();

    /**
     * Built up across the C5, C7 and C9 replies as one comma-separated list of decimal byte
     * values, for example "10,20,7,8".
     */
    private String mInteractiveData="";
    /**
     * Four decimal values from bytes 4 to 7 of the C1 reply, separated by single spaces, for
     * example "1 2 3 4".
     */
    private String mRequestSeatExtraData="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the entry animation replaces the default transition for
        // this launch.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.activity_controldata_transfer);

        // The display text is built from this shared concert data, while the device requests later
        // use the intent extras; the two sources are not checked against each other.
        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllDataExtra();

        // Must run after setContentView, because both this and refreshUI look up views that only
        // exist once the layout is set.
        calculateBarcode(mConcertAllData);
        refreshUI();


        Intent intent = getIntent();
        if ( intent != null ) {
            mConcertDate = intent.getParcelableExtra("date");
            mZoneData = intent.getParcelableExtra("zone");
            mRowData = intent.getParcelableExtra("row");
            mSeatData = intent.getParcelableExtra("seat");

            // An unchecked cast; a value of another type under "ext" throws ClassCastException
            // here.
            mExtList = (HashMap<Integer, ConcertJsonParser.ExtData>) intent.getSerializableExtra("ext");

        }

    }

    @Override
    public void finish() {
        // Set before super.finish so every exit path, including back() and showSeatAlertAndFinish,
        // uses the end animation.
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
        // Each call loads the three fonts from assets again; the labels and buttons below take
        // them in light, regular and bold weights.
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView navigationTitleView = findViewById(R.id.place_result_navititleview);
        AutofitTextView dateView = findViewById(R.id.place_ticket_date_view);
        AutofitTextView placeInfoView = findViewById(R.id.place_ticket_info_view);
        AutofitTextView placeInfoTextView = findViewById(R.id.place_info_text_auto_remove);

        navigationTitleView.setTypeface(boldFont);
        dateView.setTypeface(regularFont);
        placeInfoView.setTypeface(regularFont);
        placeInfoTextView.setTypeface(lightFont);

        DoneButton doneButton = findViewById(R.id.place_result_donebutton);
        DoneButton changeButton = findViewById(R.id.place_info_changebutton);

        doneButton.setTypeface(boldFont);
        changeButton.setTypeface(boldFont);

    }

    /**
     * Entry point of the transfer chain C5, C7, C9, then the seat packet and C1, described in
     * handleMessageFromService.
     */
    public void doDone(View v) {
        startTransferControlData();
    }

    private void sendRequestTicketSeatInfo() {
        // Without discovered GATT services the user gets an alert and no C3 request is sent.
        if (mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        mService.requestC3();

    }

    private void startTransferSeatData() {
        LinearLayout downView = findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);

        // The service gets the raw indexes here, and the packet below carries the seat index split
        // into two bytes.
        mService.setSeatData(mZoneData.index, mRowData.index, mSeatData.index);

        // Seat number is sent as two bytes: hundreds and remainder
        int seatNum_1 = (mSeatData.index) / 100;
        int seatNum_2 = (mSeatData.index) % 100;
        // Packet layout is 0xFF, 0xC1, 0x04, zone, row, seat hundreds, seat remainder, 0xFF; for
        // example seat 123 gives 1 and 23. The casts keep only the low eight bits, so a zone or
        // row index above 255 wraps.
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0xC1, (byte) 0x04, (byte) mZoneData.index, (byte) mRowData.index, (byte) seatNum_1, (byte) seatNum_2, (byte) 0xFF};

        if (mService != null)
            mService.sendLightStickPacket(data, false);
    }

    private void startTransferControlData() {
        LinearLayout downView = findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);

        TextView dwlTxtView = downView.findViewById(R.id.textView);
        dwlTxtView.setText(R.string.kSTRING_WAIT_PLEASE);
        // The C5 request is the first link; its reply, handled in handleMessageFromService, starts
        // C7.
        setControlDataC5();
    }

    /**
     * Posting with a 10 ms delay moves the request off the caller's stack; when mHandler is null
     * nothing is sent and the chain stops here.
     */
    private void setControlDataC5(){
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the concert date index with the seat's control data; the C5 reply is
                    // parsed into the start of mInteractiveData.
                    mService.requestC5(mConcertDate.index, mSeatData.data);
                }
            }, 10);
        }
    }

    /**
     * Started from the C5 reply; the reply to this request appends to mInteractiveData and starts
     * C9.
     */
    private void setControlDataC7(){
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestC7(mConcertDate.index, mSeatData.data);
                }
            }, 10);
        }
    }

    /**
     * Started from the C7 reply; the reply to this request appends its values and leads to the
     * seat packet.
     */
    private void setControlDataC9(){
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.requestC9(mConcertDate.index, mSeatData.data);
                }
            }, 10);
        }
    }


    private void requestTicketSeatInfo() {
        LinearLayout downView = findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);

        TextView dwlTxtView = downView.findViewById(R.id.textView);
        dwlTxtView.setText(R.string.kSTRING_WAIT_PLEASE);


        // Waits 500 ms before checking the connection and asking for C3.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestTicketSeatInfo();
                }
            }, 500);
        }
    }


    public void doChange(View v) {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("뒤로갈때", "" + resultCode);

    }


    /**
     * Stores the data first, since setTicketDate and setPlace both read from the argument and
     * later steps read mConcertAllData.
     */
    public void calculateBarcode(StadiumActivity.ConcertAllData data) {
        mConcertAllData = data;

        setTicketDate(mConcertAllData);
        setPlace(mConcertAllData);

    }

    public void doBack(View v) {
        back();
    }

    public void back() {
        finish();
    }

    private String getTicketDateString(String year, String month, String date) {
        Calendar cal = Calendar.getInstance();
        // Calendar months count from zero, so month "1" becomes index 0. Non-numeric parts throw
        // NumberFormatException.
        cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date));
        // The LONG style of the default locale decides the wording, so the same date reads
        // differently per device language.
        DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
        format.setTimeZone(cal.getTimeZone());
        format.setCalendar(cal);
        return format.format(cal.getTime());
    }

    private void setTicketDate(StadiumActivity.ConcertAllData data) {

        mSector = ""+data.getZoneIndex();
        mRow = ""+data.getRowIndex();
        mSeat = ""+data.getSeatIndex();

        String date = data.getDate();
        // The date is expected as "year-month-day" or "year.month.day". With fewer than three parts
        // the indexing below throws.
        String[] dateArr = date.split("-");
        if (dateArr.length != 3) dateArr = date.split("\\.");

        String year = dateArr[0];
        String month = dateArr[1];
        String day = dateArr[2];

        AutofitTextView dateTextView = findViewById(R.id.place_ticket_date_view);
        String dateString = getTicketDateString(year, month, day);

        SpannableString spanString = new SpannableString(dateString);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        int start = 0;
        int end = spanString.length();
        // Underlines the whole text, from 0 to its length; an empty string yields an empty span.
        spanString.setSpan(underlineSpan, start, end, 0);

        dateTextView.setText(spanString);
    }

    private String getChangedSectorString(String str) {
        // Adds 64 to the number and takes that character, so "1" gives 'A' and "3" gives 'C'; "0"
        // gives '@'.
        return Character.toString((char) (Integer.valueOf(str) + 64));
    }

    /**
     * Each part is added only when its index is nonzero. Row and seat get a leading space, so zone
     * "A", row index 0 and seat "12" give "A 12", and a zero zone index leaves a leading space.
     */
    private void setPlace(StadiumActivity.ConcertAllData data) {
        StringBuffer place = new StringBuffer();
        if(data.getZoneIndex() != 0) {
            place.append(data.getZone());
        }
        if(data.getRowIndex() != 0) {
            place.append(" ").append(data.getRow());
        }
        if(data.getSeatIndex() != 0) {
            place.append(" ").append(data.getSeat());
        }

        String placeStr = place.toString();

        AutofitTextView placeInfoView = findViewById(R.id.place_ticket_info_view);

        SpannableString spanString = new SpannableString(placeStr);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        int start = 0;
        int end = spanString.length();
        spanString.setSpan(underlineSpan, start, end, 0);

        placeInfoView.setText(spanString);

    }

    /**
     * Builds a completion text: the complete string, two line breaks, the long-form concert date,
     * then the zone, row and seat labels, each added only when its index matches the given
     * argument. All four arguments must parse as integers or NumberFormatException is thrown.
     */
    private String makeDeviceMessage(String sector, String row, String seat1, String seat2) {
        int index=0;


        Log.d("", "tostring : sector = " + sector);
        Log.d("", "tostring : row = " + row);
        Log.d("", "tostring : seat1 = " + seat1);
        Log.d("", "tostring : seat2 = " + seat2);


        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.kSTRING_ALERT_COMPLETE)).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));

        // Same "-" or "." date split as setTicketDate; a label with fewer than three parts throws
        // here.
        String[] dateArr = mConcertDate.label.split("-");
        if (dateArr.length != 3) dateArr = mConcertDate.label.split("\\.");
        message.append(getTicketDateString(dateArr[0], dateArr[1], dateArr[2]));

        message.append(System.getProperty("line.separator"));

        if(mZoneData.index == Integer.parseInt(sector)) {
            message.append(mZoneData.label);
        }

        // Row 0 means no row, so its label is skipped even if the row index is also 0.
        if(Integer.parseInt(row) != 0 && mRowData.index == Integer.parseInt(row)) {
            message.append(" \\ ").append(mRowData.label);
        }

        // A zero high seat part means the seat is compared by seat2 alone; otherwise the parts
        // recombine as seat1 * 100 + seat2, so "1" and "23" match index 123. In the second branch
        // the label is appended without the " \\ " separator.
        if(Integer.parseInt(seat1) == 0) {
            if(Integer.parseInt(seat2) != 0 && mSeatData.index == Integer.parseInt(seat2)) {
                message.append(" \\ ").append(mSeatData.label);
            }
        } else {
            index = Integer.parseInt(seat1) * 100 + Integer.parseInt(seat2);
            if(mSeatData.index == index) {
                message.append(mSeatData.label);
            }
        }

        return message.toString();
    }

    @Override
    protected void onServiceConnected() {
        // Called when the inherited service binding completes; a null service means the binding
        // gave nothing usable yet.
        if (mService == null){
            return;
        }

        mService.getConnectionState();
    }

    /**
     * Kept so each new connection-state toast can cancel the one still showing.
     */
    Toast mToast;

    @Override
    protected void onServiceDisconnected() {
    }

    private void onConnectionStateHasChanged(int state){
        // 0: disconnected, 1: connecting, 2: connected
        if (state == 0) {
            if (mToast != null) {
                mToast.cancel();
            }
            // A single space replaces any stored firmware version once the device is gone.
            GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");

            mToast = Toast.makeText(this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
            mToast.show();


        } else if (state == 1) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, R.string.kSTRING_NOW_CONNECTING, Toast.LENGTH_SHORT);
            mToast.show();

        } else if (state == 2) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, getString(R.string.kSTRING_NOW_CONNECTED), Toast.LENGTH_SHORT);
            mToast.show();

        }
    }

    public void connectLastDeviceNoAlert() {
        Handler handler = new Handler();
        // The lookup waits 500 ms and runs only when both the service and a stored last device
        // exist; the stored value is passed straight to connectWithAddress.
        handler.postDelayed(() -> {
            String lastDeviceName = GeneralHelper.from(this).getLastDevice();
            if (mService != null && lastDeviceName != null) {
                mService.connectWithAddress(lastDeviceName);
            }
        }, 500);
    }


    @Override
    protected void handleMessageFromService(Message msg) {
        StringBuilder sb = new StringBuilder("Handle a message from BLE service: ");

        Integer data;
        // Only the connection-state and lightstick C1, C5, C7 and C9 cases act; the other cases
        // only read their payloads or log.
        switch (msg.what){
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                data = (Integer) msg.obj;
                onConnectionStateHasChanged(data);
                break;

            case MessageType.GAIA_SUPPORT:
                // The payload is an Integer flag where 1 means supported.
                boolean isSupported = (Integer) msg.obj == 1;
                sb.append("GAIA_SUPPORT: ").append(isSupported);
                break;

            case MessageType.UPGRADE_SUPPORT:
                isSupported = (Integer) msg.obj == 1;
                sb.append("UPGRADE_SUPPORT: ").append(isSupported);
                break;

            case MessageType.UPGRADE_FINISHED:
                sb.append("UPGRADE_FINISHED");

                break;

            case MessageType.UPGRADE_REQUEST_CONFIRMATION:
                int type = (int) msg.obj;
                sb.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
                break;

            case MessageType.UPGRADE_STEP_HAS_CHANGED:
                int id = (int) msg.obj;
                sb.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(id));
                break;

            case MessageType.UPGRADE_ERROR:
                UpgradeError error = (UpgradeError) msg.obj;
                sb.append("UPGRADE_ERROR");
                break;

            case MessageType.UPGRADE_UPLOAD_PROGRESS:
                UploadProgress uploadProgress = (UploadProgress) msg.obj;
                sb.append("UPGRADE_UPLOAD_PROGRESS");
                break;

            case MessageType.DEVICE_BOND_STATE_HAS_CHANGED:
                data = (Integer) msg.obj;
                sb.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case MessageType.RWCP_SUPPORTED:
                boolean rwcpsupported = (boolean) msg.obj;
                sb.append("RWCP_SUPPORTED: ").append(rwcpsupported);
                break;

            case MessageType.RWCP_ENABLED:
                boolean rwcpenabled = (boolean) msg.obj;
                sb.append("RWCP_ENABLED: ").append(rwcpenabled);
                break;

            case MessageType.TRANSFER_FAILED:
                sb.append("TRANSFER_FAILED");
                break;

            case MessageType.MTU_SUPPORTED:
                boolean mtu = (boolean) msg.obj;
                // Passes the device's reported MTU support straight back so the service can enable
                // the larger MTU when allowed.
                mService.enableMaximumMTU(mtu);
                sb.append("MTU_SUPPORTED: ").append(mtu);
                break;

            case MessageType.MTU_UPDATED:
                int value = (int) msg.obj;
                sb.append("MTU_UPDATED: size=").append(value);
                break;

            case MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5:
                Log.d( TAG, "recv A5" );
                break;

            case MessageType.LightStickControlCommand_PincodeAD:
                Log.d( TAG, "recv AD" );
                break;

            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:
                Log.d( "", "recv B2" );
                break;

            case MessageType.LightStickControlCommand_FirmwareB4:
                break;

            case MessageType.LightStickControlCommand_FirmwareB7:
            case MessageType.LightStickControlCommand_GetSeatC3:
                break;

            case MessageType.LightStickControlCommand_SetSeatC1:
                Log.d( TAG, "recv C1" );
                byte[] requestControlDataExtra = (byte[]) msg.obj;

                // A null payload returns from the whole handler, so the statistics call and
                // showSeatAlertAndFinish never run and the wait view stays shown.
                if (requestControlDataExtra == null) return;

                final StringBuilder stringBuilder = new StringBuilder(requestControlDataExtra.length);
                for (byte byteChar : requestControlDataExtra)
                    stringBuilder.append(String.format("%02X ", byteChar));

                Log.d("ControlDataTr. 문자열1 : " , String.valueOf(stringBuilder));
                String[] extraArray = String.valueOf(stringBuilder).split(" ");

                // Bytes 4..7 of the packet, as space separated decimal values
                mRequestSeatExtraData = Integer.parseInt(String.valueOf(extraArray[4]), 16)+" "
                        + Integer.parseInt(String.valueOf(extraArray[5]),16)+" "
                        + Integer.parseInt(String.valueOf(extraArray[6]),16)+" "
                        + Integer.parseInt(String.valueOf(extraArray[7]),16);


                String appVersionName = "";

                try {
                    // If the package lookup fails the version is sent as an empty string.
                    appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Both success and failure end in showSeatAlertAndFinish, so a server error never
                // blocks saving the selection. The arguments are the indexes joined by commas (for
                // example "2,5,12"), the zone, row and seat labels joined with no separator, the
                // control data, the date and the app version.
                APIClient.seatStatistics(new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            showSeatAlertAndFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("jdoe", "onFailure");
                        super.onFailure(statusCode, headers, responseString, throwable);
                        showSeatAlertAndFinish();
                    }
                }, mConcertAllData.getZoneIndex() + "," + mConcertAllData.getRowIndex() + "," + mConcertAllData.getSeatIndex(), mConcertAllData.getZone() + mConcertAllData.getRow() + mConcertAllData.getSeat(), mConcertAllData.getControlData()
                        , mConcertAllData.getDate(), appVersionName);

                break;

            case MessageType.LightStickControlCommand_SetControlC5:
                Log.d( TAG, "recv C5" );
                byte[] reqConData = (byte[]) msg.obj;

                if (reqConData == null) return;

                final StringBuilder st = new StringBuilder(reqConData.length);
                for (byte byteChar : reqConData)
                    st.append(String.format("%02X ", byteChar));

                Log.d("ControlDataTr. 문자열2 : " , String.valueOf(st));
                String[] stt = String.valueOf(st).split(" ");

                // The byte at index 3 is parsed but its value is not kept; only a non-hex entry
                // would make this line throw.
                Integer.parseInt(String.valueOf(stt[3]),16);

                StringBuffer chkInfoSb = new StringBuffer();
                // Bytes from index 4 on become comma-joined decimals, with no comma after the
                // last; bytes 0A 14 at positions 4 and 5 give "10,20". A reply of four or fewer
                // bytes leaves mInteractiveData empty.
                for( int i  = 4; stt.length > i; i++ ) {
                    chkInfoSb.append(Integer.parseInt(String.valueOf(stt[i]),16));
                    if(stt.length>i+1) {
                        chkInfoSb.append(",");
                    }
                }
                // Assigned, not appended, so a repeated C5 reply starts the list again.
                mInteractiveData = chkInfoSb.toString();

                setControlDataC7();

                break;

            case MessageType.LightStickControlCommand_GetControlC6:
                Log.d( TAG, "recv C6" );
                break;

            case MessageType.LightStickControlCommand_SetControlC7:
                Log.d( TAG, "recv C7" );
                byte[] reqConTranData = (byte[]) msg.obj;

                if (reqConTranData == null) return;

                final StringBuilder stTrans = new StringBuilder(reqConTranData.length);
                for (byte byteChar : reqConTranData)
                    stTrans.append(String.format("%02X ", byteChar));

                Log.d("ControlDataTr. 문자열3 : " , String.valueOf(stTrans));
                String[] sttTrans = String.valueOf(stTrans).split(" ");

                StringBuffer chkInfoTransSb = new StringBuffer();
                for( int i  = 4; sttTrans.length > i; i++ ) {

                    chkInfoTransSb.append(Integer.parseInt(String.valueOf(sttTrans[i]),16));

                    if(sttTrans.length>i+1) {
                        chkInfoTransSb.append(",");
                    }
                }


                // The comma is added even when this reply has no bytes beyond index 3, which then
                // leaves a trailing comma.
                mInteractiveData += ",";
                mInteractiveData += chkInfoTransSb.toString();

                Log.d("data_c7", ""+reqConTranData );

                // C9 is requested only after this reply has been folded in, which keeps the values
                // in C5, C7, C9 order.
                setControlDataC9();

                break;

            case MessageType.LightStickControlCommand_GetControlC8:
                Log.d( TAG, "recv C8" );
                break;

            case MessageType.LightStickControlCommand_SetControlC9:
                Log.d( TAG, "recv C9" );
                byte[] reqConTranBit = (byte[]) msg.obj;

                if (reqConTranBit == null) return;

                final StringBuilder stTransBit = new StringBuilder(reqConTranBit.length);
                for (byte byteChar : reqConTranBit)
                    stTransBit.append(String.format("%02X ", byteChar));

                Log.d("ControlDataTr. 문자열4 : " , String.valueOf(stTransBit));
                String[] sttTransBit = String.valueOf(stTransBit).split(" ");


                StringBuffer chkInfoTransBitSb = new StringBuffer();
                for( int i  = 4; sttTransBit.length > i; i++ ) {

                    chkInfoTransBitSb.append(Integer.parseInt(String.valueOf(sttTransBit[i]),16));

                    if(sttTransBit.length>i+1) {
                        chkInfoTransBitSb.append(",");
                    }
                }

                // Appends the C9 values after those of C5 and C7, in the same format.
                mInteractiveData+=",";
                mInteractiveData+= chkInfoTransBitSb.toString();

                // Saves the current concert data before the seat packet is sent, so it is stored
                // even if no C1 reply comes back.
                GeneralHelper.getInstance(this).setConcertAllData( mConcertAllData );
                // Sends the FF C1 packet; its C1 reply is what ends the flow.
                startTransferSeatData();

                break;

            case MessageType.LightStickControlCommand_GetControlCA:
                Log.d( TAG, "recv CA" );
                break;



            default:
                sb.append("UNKNOWN MESSAGE: ").append(msg);
                break;
        }

    }

    /**
     * Saves the selected date, zone, row and seat labels and indexes, plus the seat's control
     * data, through GeneralHelper, then closes the screen. It runs from the network callback, so
     * it needs the intent extras read in onCreate to be non-null.
     */
    public void showSeatAlertAndFinish(){

        GeneralHelper.getInstance(this).setConcertDate(mConcertDate.label);
        GeneralHelper.getInstance(this).setConcertDateIndex(mConcertDate.index);

        GeneralHelper.getInstance(this).setConcertZone(mZoneData.label);
        GeneralHelper.getInstance(this).setConcertZoneIndex(mZoneData.index);

        GeneralHelper.getInstance(this).setConcertRow(mRowData.label);
        GeneralHelper.getInstance(this).setConcertRowIndex(mRowData.index);

        GeneralHelper.getInstance(this).setConcertSeat(mSeatData.label);
        GeneralHelper.getInstance(this).setConcertSeatIndex(mSeatData.index);

        GeneralHelper.getInstance(this).setConcertControlData(mSeatData.data);

        LinearLayout downView = findViewById(R.id.downloadView);
        downView.setVisibility(View.GONE);

        // Each loop pass takes four tokens and discards them; C1 always stores exactly four, and
        // an empty string skips the loop. A count that is not a multiple of four would throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(mRequestSeatExtraData," ");
        while(st.hasMoreTokens()){
            st.nextToken();
            st.nextToken();

            st.nextToken();
            st.nextToken();
        }

        // The result is set before finish so the launching screen sees RESULT_OK.
        setResult(RESULT_OK);
        finish();

    }

}
