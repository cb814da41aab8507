/*
 * Scans a ticket barcode with the camera and turns its comma-separated fields into a seat
 * selection for the next screen to confirm. handleResult first checks the date field through
 * GeneralHelper. doBarcode then walks the downloaded seat.json from date to zone, row and seat,
 * filling one StadiumActivity.ConcertAllData that is stored in GeneralHelper before
 * PlaceConfirmActivity opens. A field that is missing or not found in the JSON ends in a blocking
 * alert that closes the screen. doDirect opens StadiumActivity instead, and it and the confirm
 * screen share request code RESULT_PLACE, so a RESULT_OK from either one closes this activity too.
 */
package com.brirafen.itzy.Place;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    private static final String TAG = "PlaceActivity";

    private String mDateString;
    /**
     * Request code shared by StadiumActivity and PlaceConfirmActivity; onActivityResult finishes
     * this screen when either of them returns RESULT_OK.
     */
    private final int RESULT_PLACE = 1;
    boolean isRetry;

    private ArrayList<String> mStadiumArray = new ArrayList<>();
    private ArrayList<Integer> mStadiumResIdArray = new ArrayList<>();
    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mSectorList = new ArrayList<>();
    private ArrayList<String> mRowList = new ArrayList<>();
    private ArrayList<String> mSeatList = new ArrayList<>();

    /**
     * Loaded again on every scan in doBarcode; each parsed level below it is kept in a field so
     * that the next level can be taken from it.
     */
    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();
    ConcertJsonParser.ConcertDateData mConcertDateData = null;
    ConcertJsonParser.SectionZoneData mSectionZoneData = null;
    ConcertJsonParser.SectionRowData mSectionRowData = null;
    ConcertJsonParser.SectionSeatData mSectionSeatData = null;
    ConcertJsonParser.ZoneData mZoneData;
    ConcertJsonParser.RowData mRowData;
    ConcertJsonParser.SeatData mSeatData;
    /**
     * Filled in field by field in doBarcode and handed on through GeneralHelper only after every
     * lookup has succeeded.
     */
    StadiumActivity.ConcertAllData mConcertAllData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place);

        // The camera permission is requested with code 2 whenever it is not yet granted; the
        // scanner view is still created below either way, and onResume starts the camera.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }
        }

        refreshUI();

        ViewGroup contentFrame = findViewById(R.id.barcode_camera_base_layout);
        // Subclassed only to swap the library's finder overlay for CustomScannerView; the view is
        // created here so that onResume and onPause always find it set.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomScannerView(context);
            }
        };
        contentFrame.addView(mScannerView);

        Intent intent = getIntent();
        isRetry = intent.getBooleanExtra("isRetry", false);

    }

    public void refreshUI() {
        // Three fonts are read from assets on each call and applied by role: bold for the
        // navigation title and both buttons, light for the title, and regular for the subtitle and
        // info text.
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");
        AutofitTextView naviTitleView = findViewById(R.id.place_navititleview);
        AutofitTextView titleView = findViewById(R.id.place_titleview);
        AutofitTextView subTitleView = findViewById(R.id.place_subtitleview);
        AutofitTextView infoTitleView = findViewById(R.id.place_infotitleview);
        DoneButton barcodeBtn = findViewById(R.id.place_barcodebutton);
        DoneButton directBtn = findViewById(R.id.place_directbutton);

        naviTitleView.setTypeface(boldFont);
        titleView.setTypeface(lightFont);
        titleView.setMaxLines(2);

        subTitleView.setTypeface(regularFont);
        subTitleView.setMaxLines(2);
        infoTitleView.setTypeface(regularFont);
        barcodeBtn.setTypeface(boldFont);
        directBtn.setTypeface(boldFont);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing animation pairs with the opening one set
        // in onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in onResume, so each resume starts a camera that the previous
        // pause has stopped.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Barcode text is comma separated. The first field is the date, and it is checked before any
     * seat lookup. split with limit -1 keeps empty fields, so items[0] exists even for an empty
     * scan or one of commas only.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.v("handleResult", rawResult.getText()); // Prints scan results
        Log.v("handleResult", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        String data = rawResult.getText();
        String[] items = data.split(",", -1);

        // A rejected date stops here before seat.json is read, so doBarcode runs only for barcodes
        // whose first field passes checkPlaceInfoDate.
        if(!GeneralHelper.from(this).checkPlaceInfoDate(items[0])) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_FAILED), this);
            return;
        }

        // The raw text is passed on rather than the split items, because doBarcode splits it again
        // with its own rule.
        doBarcode(data);
    }

    public void doBack(View v) {
        back();
    }

    public void back() {
        finish();
    }

    /**
     * Manual seat choice; its RESULT_OK comes back through onActivityResult and closes this
     * screen.
     */
    public void doDirect(View v) {
        Intent intent = new Intent(this, StadiumActivity.class);
        startActivityForResult(intent, RESULT_PLACE);
    }

    public void doInfo(View v) {
        Intent intent = new Intent(this, BarcodeInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RESULT_PLACE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Walks seat.json level by level, each lookup keyed by one barcode field: date to index, zone
     * to ZoneData, the zone's rows, then the row's seats. Every failed lookup calls httpFailAlert
     * and returns, so PlaceConfirmActivity is reached only with a fully filled mConcertAllData.
     */
    public void doBarcode(String data) {
        Log.d(TAG, "doBarcode barcode = " + data);

        // Barcode fields: date, (unused), zone, row, seat
        String[] items = data.split(",");

        boolean isBreak = false;
        // Null when seat.json is not available. The alert is then shown after the try block, as
        // it is when seat.json lacks a key the lookups need.
        mDownloadJson = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");
        if (mDownloadJson == null) {
            isBreak = true;
        } else {

            try {
                // The concert id is saved in GeneralHelper as soon as seat.json parses, before any
                // barcode field is checked, so it is set even when a later lookup fails.
                ConcertJsonParser.ConcertInfoData concertInfoData = mConcertJsonParser.parse(mDownloadJson);
                Log.d("MainActivity", "id = " + concertInfoData.id);
                Log.d("MainActivity", "name = " + concertInfoData.name);
                Log.d("MainActivity", "deployed = " + concertInfoData.deployed);
                GeneralHelper.getInstance(PlaceActivity.this).setConcertID(concertInfoData.id);
                mConcertAllData = new StadiumActivity.ConcertAllData();
                mConcertAllData.setName(concertInfoData.name);
                mConcertDateData = mConcertJsonParser.getDate(mDownloadJson);

                int len = items.length;
                // This split has no limit, so trailing empty fields are dropped: "D,x,Z,R," gives
                // 4 items and fails here, "D,x,Z,R,S,T" gives 6 and fails too, and only exactly
                // five fields go on.
                if (len != 5) {
                    httpFailAlert();
                    return;
                }

                // Indexes up to 4 are valid from here on because the check above guaranteed five
                // elements.
                Log.d("MainActivity", "mConcertDateData.date.get(data[0] = " + mConcertDateData.date.get(items[0]));
                Log.d("MainActivity", "data[0] = " + items[0]);
                Log.d("MainActivity", "data[1] = " + items[1]);
                Log.d("MainActivity", "data[2] = " + items[2]);
                Log.d("MainActivity", "data[3] = " + items[3]);
                Log.d("MainActivity", "data[4] = " + items[4]);

                // The empty test rejects an empty field before any map lookup; a date that is
                // absent from the map returns null and leads to the same alert.
                if (TextUtils.isEmpty(items[0]) || mConcertDateData.date.get(items[0]) == null) {
                    Log.e(TAG, "data parser error = " + items[0]);
                    httpFailAlert();
                    return;
                }
                mConcertAllData.setDateIndex(mConcertDateData.date.get(items[0]));
                mConcertAllData.setDate(items[0]);

                mSectionZoneData = mConcertJsonParser.concertSectionZoneParser(mDownloadJson);

                if (TextUtils.isEmpty(items[2]) || mSectionZoneData.zoneIndex.get(items[2]) == null) {
                    Log.e(TAG, "zone parser error = " + items[2]);
                    httpFailAlert();
                    return;
                }
                mConcertAllData.setZoneIndex(mSectionZoneData.zoneIndex.get(items[2]).index);
                mConcertAllData.setZone(items[2]);

                // The matched ZoneData is kept because its row array and its defaultData are both
                // needed further down.
                mZoneData = mSectionZoneData.zoneIndex.get(items[2]);
                // Rows are parsed only from the matched zone's array, so row text resolves only
                // within that zone.
                mSectionRowData = mConcertJsonParser.concertSectionRowParser(mZoneData.jsonArray);
                if (TextUtils.isEmpty(items[3]) || mSectionRowData.rowIndex.get(items[3]) == null) {
                    Log.e(TAG, "row parser error = " + items[3]);
                    httpFailAlert();
                    return;
                }


                mConcertAllData.setRowIndex(mSectionRowData.rowIndex.get(items[3]).index);


                // A row whose index is 0 keeps index 0 but gets empty row text; for example, a
                // barcode row "A" that maps to index 0 is stored as row "" with row index 0.
                if (mSectionRowData.rowIndex.get(items[3]).index == 0) {
                    mConcertAllData.setRow("");
                } else {
                    mConcertAllData.setRow(items[3]);
                }

                mRowData = mSectionRowData.rowIndex.get(items[3]);
                // Seats are parsed from the matched row's array, so seat text resolves only within
                // that row.
                mSectionSeatData = mConcertJsonParser.concertSectionSeatParser(mRowData.jsonArray);
                if (TextUtils.isEmpty(items[4]) || mSectionSeatData.seatData.get(items[4]) == null) {
                    Log.e(TAG, "seat parser error = " + items[4]);
                    httpFailAlert();
                    return;
                }
                mConcertAllData.setSeatIndex(mSectionSeatData.seatData.get(items[4]).index);

                // Same rule as for rows: a seat at index 0 is stored with empty seat text while
                // its index stays 0.
                if (mSectionSeatData.seatData.get(items[4]).index == 0) {
                    mConcertAllData.setSeat("");
                } else {
                    mConcertAllData.setSeat(items[4]);
                }

                mSeatData = mSectionSeatData.seatData.get(items[4]);

                // "0" means the seat uses the zone's default control data
                if (TextUtils.equals(mSeatData.data, "0")) {
                    mConcertAllData.setControlData(mZoneData.defaultData);
                } else {
                    mConcertAllData.setControlData(mSeatData.data);
                }

                Log.d(TAG, "mConcertAllData.tostring" + mConcertAllData.toString());
            } catch (JSONException e) {
                // A JSON error anywhere in the walk falls through to the isBreak alert below
                // instead of returning here, unlike the lookup failures.
                e.printStackTrace();
                isBreak = true;
            }
        }
        // isBreak is set only when seat.json could not be loaded or a JSONException was caught; a
        // complete walk skips straight to storing the data.
        if (isBreak == true) {
            httpFailAlert();
            return;
        }

        // The seat selection travels through GeneralHelper, not as an intent extra.
        GeneralHelper.getInstance(this).putExtraConcertAllData(mConcertAllData);

        Intent intent = new Intent(PlaceActivity.this, PlaceConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Started for a result with RESULT_PLACE, so a RESULT_OK from the confirm screen also
        // finishes this scanner.
        startActivityForResult(intent, RESULT_PLACE);
    }

    /**
     * Used for every scan failure after the date check. The dialog can't be dismissed with back or
     * an outside touch, and its only button finishes the activity, so the user must reopen the
     * screen to scan again.
     */
    private void httpFailAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PlaceActivity.this.finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
