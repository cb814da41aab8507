/*
 * Lets the user pick a concert date, zone, row and seat from a seat.json document loaded through
 * DownloadHelper, then hands the assembled selection to a confirmation screen. One wheel picker in
 * a sliding panel is reused for every step. The click handlers record the step in mPickerState and
 * call jsonDataLoad to fill the wheel. pickerItemSelected then copies the chosen item into that
 * step's button and into ConcertAllData. Choosing a zone clears row and seat, and choosing a row
 * clears seat. doDone runs isValid before opening the confirm screen, while service messages raise
 * a low-battery dialog or, on disconnect, return to the main screen.
 */
package com.brirafen.itzy.Stadium;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.Animation.ControlView_Animation;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.Place.ConcertJsonParser;
import com.brirafen.itzy.Place.PlaceConfirmActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService.MessageType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ModelActivity, which supplies mService and routes service messages into
 * handleMessageFromService and the onServiceConnected and onServiceDisconnected callbacks
 * overridden below.
 */
public class StadiumActivity extends ModelActivity {
    private static final String TAG = "StadiumActivity";
    /**
     * Tells showPickerClientData which list and button the wheel's current item belongs to. Only
     * onClickedView changes it; the first date picker is opened by jsonDataLoad directly, so this
     * initial DATE is what routes that first confirmation to the date button.
     */
    private PickerStateState mPickerState = PickerStateState.DATE;
    /**
     * Collects the chosen names and indices. An index of 0 means that step has no choice yet, and
     * isValid rejects any index below 1.
     */
    ConcertAllData mConcertAllData;
    private int mSelectedDateIndex = -1;
    private int mSelectedSectionIndex = -1;
    private int mSelectedRowIndex = -1;
    private int mSelectedSeatIndex = -1;
    WheelPicker mTypeWheel;
    boolean isFirstLaunched;
    /**
     * Parsed seat.json, or null when loading failed. Date and zone lists are parsed from this
     * whole document, while rows and seats come from the jsonArray of the chosen zone and row.
     */
    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();
    /**
     * The single-letter-free entries below (mZoneData, mRowData, mSeatData) hold the item
     * currently chosen at each level; the Section fields hold the full lists last parsed for the
     * wheel.
     */
    ConcertJsonParser.ConcertDate mConcertDate;
    ConcertJsonParser.ZoneData mZoneData;
    ConcertJsonParser.RowData mRowData;
    ConcertJsonParser.SeatData mSeatData;
    ConcertJsonParser.ConcertDateData mConcertDateData = null;
    ConcertJsonParser.SectionZoneData mSectionZoneData = null;
    ConcertJsonParser.SectionRowData mSectionRowData = null;
    ConcertJsonParser.SectionSeatData mSectionSeatData = null;
    private RelativeLayout typePickerView;
    private LinearLayout sectorBaseView;
    private AutofitTextView seattitleView;
    private ImageView baseView;
    /**
     * Request code for the confirm screen, matched again in onActivityResult.
     */
    private final int RESULT_PLACE = 1;
    /**
     * Each list is exactly what was last passed to mTypeWheel.setData, so a wheel position indexes
     * straight into it; clearing a list without refilling the wheel breaks that match.
     */
    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mSectorList = new ArrayList<>();
    private ArrayList<String> mRowList = new ArrayList<>();
    private ArrayList<String> mSeatList = new ArrayList<>();
    /**
     * Kept so a new disconnect toast can cancel the previous one instead of queueing behind it.
     */
    private Toast mToast;
    /**
     * Kept so the battery handler can check isShowing and avoid stacking a second dialog.
     */
    private AlertDialog mBatteryAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the entry animation; the overridden finish plays the matching exit one.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_stadium);

        // Views are looked up before initUI runs, because initUI and the picker animations read
        // baseView and typePickerView.
        seattitleView = findViewById(R.id.stadium_seattitleview_picker);
        baseView = findViewById(R.id.bg_imageview);

        typePickerView = findViewById(R.id.stadium_typepicker_layout);

        sectorBaseView = findViewById(R.id.stadium_sector_layout);

        // Must exist before jsonFileLoadAndParsing, which writes the concert name into it.
        mConcertAllData = new ConcertAllData();

        initUI();
        // On success this opens the date picker straight away.
        jsonFileLoadAndParsing();
    }

    public void initUI() {
        // All three typefaces are read from the app's assets on each call to initUI.
        Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        TextView navititleView = findViewById(R.id.stadium_navititleview);
        AutofitTextView titleView = findViewById(R.id.stadium_titleview);
        Button dateinputview = findViewById(R.id.stadium_dateinputview);

        navititleView.setTypeface(tfBold);

        titleView.setTypeface(tfLight);

        dateinputview.setTypeface(tfRegular);
        dateinputview.setText(getString(R.string.kSTRING_STADIUM_SELECT_DATE));

        mTypeWheel = findViewById(R.id.stadium_type_wheel);
        mTypeWheel.setTypeface(tfRegular);
        // Item text size is given in pixels, so 20 dp is converted first; at density 3.0 that is
        // 60 px.
        mTypeWheel.setItemTextSize(dpToPx(20));
        mTypeWheel.setSelectedItemTextColor(Color.parseColor("#000000"));

        drawSectorBaseView();

        // The panel starts hidden and parked at the background's bottom edge, the same position
        // hideTypePickerView returns it to.
        sectorBaseView.setAlpha(1);
        typePickerView.setVisibility(View.GONE);
        typePickerView.setY(baseView.getHeight());

        initSkinImage();
    }

    private void showMainBackground() {
        // Posted to the UI thread because it touches views and may be called from any caller of
        // initSkinImage.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String downloadPath = GeneralHelper.getInstance(StadiumActivity.this).getMainSkinDownload();
                        if (downloadPath != "") {
                            ImageView bg = StadiumActivity.this.findViewById(R.id.bg_imageview);
                            // Glide's memory and disk caches are both bypassed, so each call
                            // decodes the file at that path anew.
                            Glide.with(StadiumActivity.this).load(downloadPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(bg);
                        }
                    }
                }
        );
    }

    public void initSkinImage() {
        // A negative index means no member skin is selected, so the generic main background is
        // used.
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView bg = findViewById(R.id.bg_imageview);
        Log.d("skinIdx", "" + skinIdx);
        if (skinIdx < 0) {
            showMainBackground();
            return;
        }

        // The downloaded member skin list is used only when both the metadata file loads and the
        // download flag is set; otherwise bundled assets are used.
        JSONObject skinMetaData = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
        Boolean isDownloaded = GeneralHelper.getInstance(this).getMemberSkinDownload();

        if (skinMetaData != null && isDownloaded) {
            int totalCount = 0;
            try {
                // If "images" is missing, totalCount stays 0, the loop below does nothing and the
                // main background is shown instead.
                totalCount = skinMetaData.getJSONArray("images").length();
            } catch (JSONException e) {
                e.printStackTrace();
                showMainBackground();
            }

            // Linear search for the first entry whose member order equals skinIdx; the break stops
            // at that match, so later duplicates are ignored.
            for (int i = 0; i < totalCount; i++) {
                Log.d("다운로드 확인", "응응" + i);
                try {
                    JSONObject object = skinMetaData.getJSONArray("images").getJSONObject(i).getJSONObject("member");
                    String name = (String) object.get("name");
                    int order = (int) object.get("order");

                    // Example: skinIdx 2 matches the entry whose member.order is 2, and its
                    // backgroundName is loaded from the app's files directory.
                    if (skinIdx == order) {
                        String backgroundName = skinMetaData.getJSONArray("images").getJSONObject(i).getString("backgroundName");
                        // An empty backgroundName loads nothing, yet the loop still stops, so the
                        // previous background image stays.
                        if (backgroundName != null && backgroundName.length() > 0) {
                            Glide.with(this).load("file://" + getFilesDir() + "/" + backgroundName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(bg);
                            Log.d("StadiumActivity", "load from local disk");
                        }
                        break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMainBackground();
                }

            }
        } else {
            // Without downloaded metadata the background comes from the bundled "background" asset
            // folder; a null result falls back to the main background.
            SkinImage skinImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", (skinIdx <= 0) ? 0 : skinIdx);
            if (skinImage != null) {
                try {
                    // The stream is closed as soon as the Drawable is built; on IOException the
                    // image view keeps whatever it showed before.
                    InputStream ims = getAssets().open(skinImage.filePath);
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    bg.setImageDrawable(d);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showMainBackground();
            }
            Log.d("StadiumActivity", "load from resource");
        }


    }

    /**
     * When DownloadHelper returns null for seat.json, or its concert info does not parse, the
     * failure alert offers only a way to close the screen. On success the concert ID is stored,
     * the name is shown and the date picker opens at once.
     */
    private void jsonFileLoadAndParsing() {
        Log.d("StadiumActivity", "loadLocalVersion() 11");

        mDownloadJson = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");


        Log.d("StadiumActivity", "loadLocalVersion() 22");

        // -1 marks a missing document, 0 a loaded one; only 0 proceeds to parsing.
        long result = mDownloadJson == null ? -1 : 0;
        if (result == 0) {
            try {
                // A JSONException here leads to the same failure alert as a missing file.
                ConcertJsonParser.ConcertInfoData concertInfoData = mConcertJsonParser.parse(mDownloadJson);

                Log.d("StadiumActivity", "id = " + concertInfoData.id);
                Log.d("StadiumActivity", "name = " + concertInfoData.name);
                Log.d("StadiumActivity", "deployed = " + concertInfoData.deployed);

                // The concert ID is stored in GeneralHelper, while the name is kept in
                // mConcertAllData and shown in the name view.
                GeneralHelper.getInstance(this).setConcertID(concertInfoData.id);
                mConcertAllData.setName(concertInfoData.name);

                TextView nameview = findViewById(R.id.stadium_nameview);
                nameview.setText(mConcertAllData.getName());

                jsonDataLoad(PickerStateState.DATE);
            } catch (JSONException e) {
                e.printStackTrace();
                httpFailAlert();
            }
        } else {
            httpFailAlert();
        }
    }

    private void httpFailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        // With setCancelable(false) neither the back key nor a touch outside dismisses the dialog,
        // so OK is the only exit.
        builder.setMessage(getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                finish();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Results of isValid. doDone shows a distinct message for VALID_DATE and VALID_DATE_LATE, and
     * one shared message for zone, row and seat failures.
     */
    private enum ValidErrorState {
        VALID_SUCCESS,
        VALID_DATE,
        VALID_DATE_LATE,
        VALID_ZONE,
        VALID_ROW,
        VALID_SEAT;
    }

    /**
     * jsonDataLoad and showPickerClientData branch only on DATE, ZONE, ROW and SEAT; INFO and
     * RESULT match none of their branches.
     */
    private enum PickerStateState {
        INFO,
        DATE,
        ZONE,
        ROW,
        SEAT,
        RESULT;
    }

    /**
     * Takes a View so it can be bound as a click handler; it simply closes the screen.
     */
    public void doBack(View v) {
        back();
    }

    public void back() {
        finish();
    }

    /**
     * Overridden so every close, including from dialogs and onActivityResult, plays the exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish to apply to this transition.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Opening a step goes through onClickedView, which records the step before loading its list.
     */
    public void doDate(View v) {
        PickerStateState pickerState = PickerStateState.DATE;
        onClickedView(pickerState);
    }

    public void doZoneBtn(View v) {
        PickerStateState pickerState = PickerStateState.ZONE;
        onClickedView(pickerState);
    }

    public void doRowBtn(View v) {
        Button zoneBtn = findViewById(R.id.stadium_zonebtnview);
        // Blocks only when the zone button shows the empty-string resource and zoneKeyMap has no
        // key 0. The map is checked only when the button text matches, and a non-empty label lets
        // the click through to jsonDataLoad, which also requires zoneIndex above 0.
        if ((zoneBtn == null || TextUtils.equals(zoneBtn.getText(), getString(R.string.kSTRING_EMPTY))) && mSectionZoneData.zoneKeyMap.get(0) == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), StadiumActivity.this);
            return;
        }
        PickerStateState pickerState = PickerStateState.ROW;
        onClickedView(pickerState);
    }

    public void doSeatBtn(View v) {
        Button rowBtn = findViewById(R.id.stadium_rowbtnview);
        // Same rule one level down: the row button's text and rowKeyMap key 0 decide whether the
        // seat picker may open.
        if ((rowBtn == null || TextUtils.equals(rowBtn.getText(), getString(R.string.kSTRING_EMPTY))) && mSectionRowData.rowKeyMap.get(0) == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), StadiumActivity.this);
            return;
        }
        PickerStateState pickerState = PickerStateState.SEAT;
        onClickedView(pickerState);
    }

    /**
     * Commits the wheel's current item to whichever step mPickerState names, reading the item from
     * the list that step last gave the wheel.
     */
    public void showPickerClientData() {
        WheelPicker itemview = StadiumActivity.this.findViewById(R.id.stadium_type_wheel);
        Button dateinputview = findViewById(R.id.stadium_dateinputview);
        Button zonebtnview = findViewById(R.id.stadium_zonebtnview);
        Button rowbtnview = findViewById(R.id.stadium_rowbtnview);
        Button seatbtnview = findViewById(R.id.stadium_seatbtnview);

        if (PickerStateState.DATE == mPickerState) {
            String selectedDate = mDateList.get(itemview.getCurrentItemPosition());
            GeneralHelper generalHelper = GeneralHelper.getInstance(StadiumActivity.this);
            if (dateinputview != null && selectedDate != null && !TextUtils.isEmpty(selectedDate)) {
                // A true result from ticketValidData rejects the date with the late-date alert and
                // leaves the button and stored date unchanged; false accepts it.
                if (generalHelper.ticketValidData(selectedDate)) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_LATE_FAILED), StadiumActivity.this);
                } else {
                    dateinputview.setText(selectedDate);
                    mConcertAllData.setDate(selectedDate);
                    // The date index comes from the parsed date map, keyed by the same string
                    // shown in the wheel; isValid later requires it to be at least 1.
                    mConcertAllData.setDateIndex(mConcertDateData.date.get(selectedDate));
                }
            }
        } else if (PickerStateState.ZONE == mPickerState) {
            zonebtnview.setText(mSectorList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setZone(mSectorList.get(itemview.getCurrentItemPosition()));

            // The zone name shown in the wheel is the key into zoneIndex; the ZoneData found
            // supplies the index that the row picker needs above 0.
            mZoneData = mSectionZoneData.zoneIndex.get(mSectorList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setZoneIndex(mZoneData.index);
            Log.d("StadiumActivity", "mZoneData.index = " + mZoneData.index);
            // A new zone makes any earlier row and seat meaningless, so both are reset before the
            // user continues.
            resetRowData(rowbtnview, seatbtnview);
        } else if (PickerStateState.ROW == mPickerState) {
            rowbtnview.setText(mRowList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setRow(mRowList.get(itemview.getCurrentItemPosition()));

            // Row lookup works like the zone lookup, using the rows parsed from the chosen zone.
            mRowData = mSectionRowData.rowIndex.get(mRowList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setRowIndex(mRowData.index);
            Log.d("StadiumActivity", "mRowData.index = " + mRowData.index);
            // A new row invalidates the seat, but the zone choice is kept.
            resetSeatData(seatbtnview);
        } else if (PickerStateState.SEAT == mPickerState) {
            seatbtnview.setText(mSeatList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setSeat(mSeatList.get(itemview.getCurrentItemPosition()));

            mSeatData = mSectionSeatData.seatData.get(mSeatList.get(itemview.getCurrentItemPosition()));
            mConcertAllData.setSeatIndex(mSeatData.index);

            // A seat whose data is the string "0" takes its zone's defaultData instead. Example:
            // seat data "0" with zone default "a,b" stores "a,b"; any other seat data is stored as
            // is.
            if (TextUtils.equals(mSeatData.data, "0"))
                mConcertAllData.setControlData(mZoneData.defaultData);
            else
                mConcertAllData.setControlData(mSeatData.data);

            Log.d("StadiumActivity", "mSeatData.index = " + mSeatData.index);
            Log.d("StadiumActivity", "mConcertAllData.getControlData = " + mConcertAllData.getControlData());
            Log.d("StadiumActivity", "mConcertAllData.toString = " + mConcertAllData.toString());
        }
    }

    /**
     * Puts the row button back to its placeholder, zeroes the row index so the seat picker and
     * isValid refuse until a row is chosen again, and then resets the seat as well.
     */
    private void resetRowData(Button rowbtnview, Button seatbtnview) {
        rowbtnview.setText(getString(R.string.kSTRING_STADIUM_ROW));
        mConcertAllData.setRow("");
        mConcertAllData.setRowIndex(0);
        mRowList.clear();
        resetSeatData(seatbtnview);
    }

    /**
     * Zero seat index and empty control data make isValid return VALID_SEAT until a seat is picked
     * again.
     */
    private void resetSeatData(Button seatbtnview) {
        seatbtnview.setText(getString(R.string.kSTRING_STADIUM_NUMBER));
        mConcertAllData.setSeat("");
        mConcertAllData.setSeatIndex(0);
        mConcertAllData.setControlData("");
        mSeatList.clear();
    }

    /**
     * Handler for the panel's confirm button; the panel slides away before the chosen item is
     * committed.
     */
    public void pickerItemSelected(View v) {
        hideTypePickerView();
        showPickerClientData();
    }

    /**
     * Shows the sector layout, the trapezoid image and the zone row; the row and seat rows become
     * visible only when their pickers are first opened by jsonDataLoad.
     */
    private void drawSectorBaseView() {

        LinearLayout sectorLayout = findViewById(R.id.linear_stadium_sector_layout);
        ImageView leftTrapezoidView = findViewById(R.id.imageView11);

        LinearLayout zone_linear = findViewById(R.id.stadium_zone_linear);

        sectorLayout.setVisibility(View.VISIBLE);
        leftTrapezoidView.setVisibility(View.VISIBLE);

        zone_linear.setVisibility(View.VISIBLE);
    }

    /**
     * isValid returns the first failing check, and each failure shows an alert and stops here.
     */
    public void doDone(View v) {
        ValidErrorState valid = isValid();
        if (valid == ValidErrorState.VALID_DATE) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_FAILED), StadiumActivity.this);
            return;
        } else if (valid == ValidErrorState.VALID_DATE_LATE) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_LATE_FAILED), StadiumActivity.this);
            return;
        } else if (valid == ValidErrorState.VALID_ZONE) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), StadiumActivity.this);
            return;
        } else if (valid == ValidErrorState.VALID_ROW) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), StadiumActivity.this);
            return;
        } else if (valid == ValidErrorState.VALID_SEAT) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), StadiumActivity.this);
            return;
        }

        // Beyond isValid, the chosen zone, row and seat entries must all be set before the confirm
        // screen opens.
        if (null != mZoneData && null != mRowData && null != mSeatData) {
            Intent intent = new Intent(StadiumActivity.this, PlaceConfirmActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The selection is handed over through GeneralHelper rather than as intent extras.
            GeneralHelper.getInstance(StadiumActivity.this).putExtraConcertAllData(mConcertAllData);
            startActivityForResult(intent, RESULT_PLACE);
        } else
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), StadiumActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the confirm screen is passed on to this screen's caller and this screen
        // closes; any other result leaves it open for a new choice.
        switch (requestCode) {
            case RESULT_PLACE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Order matters: the panel is made visible and parked at the bottom, the wheel is reset to its
     * first item, and the step is recorded before jsonDataLoad fills the wheel and slides the
     * panel up.
     */
    public void onClickedView(PickerStateState pickerState) {
        Log.d("onClickedView", "onClickedView");
        typePickerView.setVisibility(View.VISIBLE);
        typePickerView.setY(baseView.getHeight());
        mTypeWheel.setSelectedItemPosition(0);
        mPickerState = pickerState;
        jsonDataLoad(pickerState);
    }

    public void showTypePickerView() {
        // Slides from the current Y to the background height minus the panel height, which aligns
        // the panel's bottom with the background's. Example: background 1920 px and panel 600 px
        // give a target of 1320 over 250 ms.
        ControlView_Animation controlView_animation = new ControlView_Animation(typePickerView, typePickerView.getY(), baseView.getHeight() - typePickerView.getHeight());
        controlView_animation.setDuration(250);
        typePickerView.startAnimation(controlView_animation);
    }

    public void hideTypePickerView() {
        Log.d("hideTypePickerView", "hideTypePickerView");
        // Animates down to the background's bottom edge; the setY below moves the panel there at
        // once, not when the animation ends.
        ControlView_Animation controlView_animation = new ControlView_Animation(typePickerView, typePickerView.getY(), baseView.getHeight());
        controlView_animation.setDuration(250);
        typePickerView.startAnimation(controlView_animation);
        typePickerView.setY(baseView.getHeight());
    }

    /**
     * Each branch sets the title, shows that step's row, parses the step's list, gives it to the
     * wheel and slides the panel up. Failed checks show an alert naming the step to choose first,
     * except a zone parsing error, which is only logged.
     */
    private void jsonDataLoad(PickerStateState pickerStateState) {
        LinearLayout zone_linear = findViewById(R.id.stadium_zone_linear);
        LinearLayout row_linear = findViewById(R.id.stadium_row_linear);
        LinearLayout seat_linear = findViewById(R.id.stadium_seat_linear);
        if (PickerStateState.DATE == pickerStateState) {
            if (seattitleView != null)
                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_DATE));
            if (mDownloadJson != null && mDateList != null && mTypeWheel != null) {
                try {
                    // The date list is rebuilt on every open, in the iteration order of the parsed
                    // date map's keys.
                    mConcertDateData = mConcertJsonParser.getDate(mDownloadJson);
                    mDateList.clear();
                    for (String key : mConcertDateData.date.keySet()) {
                        mDateList.add(key);
                    }

                    mTypeWheel.setData(mDateList);
                    showTypePickerView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DATA_CHECK_FAIL), StadiumActivity.this);
                }
            } else
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DATA_CHECK_FAIL), StadiumActivity.this);
        } else if (PickerStateState.ZONE == pickerStateState) {
            if (seattitleView != null)
                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_ZONE));
            zone_linear.setVisibility(View.VISIBLE);
            if (mSectorList != null && mTypeWheel != null) {
                try {
                    // Zones are parsed from the whole document on every open; the chosen date does
                    // not filter them.
                    mSectionZoneData = mConcertJsonParser.concertSectionZoneParser(mDownloadJson);
                    mSectorList.clear();
                    for (String key : mSectionZoneData.zoneIndex.keySet()) {
                        mSectorList.add(key);
                    }

                    mTypeWheel.setData(mSectorList);
                    showTypePickerView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_STADIUM_SELECT_DATE), StadiumActivity.this);
        } else if (PickerStateState.ROW == pickerStateState) {
            if (seattitleView != null)
                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_ROW));
            row_linear.setVisibility(View.VISIBLE);
            // Rows need a chosen zone: zoneIndex above 0 and a non-null mZoneData whose jsonArray
            // holds the rows.
            if (mConcertAllData.zoneIndex > 0 && mRowList != null && mZoneData != null && mTypeWheel != null) {
                try {
                    mSectionRowData = mConcertJsonParser.concertSectionRowParser(mZoneData.jsonArray);
                    mRowList.clear();
                    for (String key : mSectionRowData.rowIndex.keySet()) {
                        mRowList.add(key);
                    }

                    mTypeWheel.setData(mRowList);
                    showTypePickerView();
                    // Falls back to the first item if the wheel reports a negative position after
                    // new data.
                    if (mTypeWheel.getCurrentItemPosition() < 0)
                        mTypeWheel.setSelectedItemPosition(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_STADIUM_SELECT_ZONE), StadiumActivity.this);
                }
            } else
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_STADIUM_SELECT_ZONE), StadiumActivity.this);
        } else if (PickerStateState.SEAT == pickerStateState) {
            if (seattitleView != null)
                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_SEAT));
            seat_linear.setVisibility(View.VISIBLE);
            // Seats need a row index above 0. If mRowData is null the previously parsed seat data
            // is reused.
            if (mConcertAllData.rowIndex > 0 && mSeatList != null && mTypeWheel != null) {
                try {
                    if (mRowData != null)
                        mSectionSeatData = mConcertJsonParser.concertSectionSeatParser(mRowData.jsonArray);

                    mSeatList.clear();
                    // With null seatData the seat list stays empty and the wheel is neither
                    // refilled nor raised.
                    if (mSectionSeatData.seatData != null) {
                        for (String key : mSectionSeatData.seatData.keySet()) {
                            mSeatList.add(key);
                        }
                        mTypeWheel.setData(mSeatList);
                        showTypePickerView();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_STADIUM_SELECT_ROW), StadiumActivity.this);
                }
            } else
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_STADIUM_SELECT_ROW), StadiumActivity.this);
        }
    }

    /**
     * Checks run in a fixed order (date, zone, a special seat case, row, seat), and the first
     * failure is returned. Example: date and zone chosen but rowIndex 0 gives VALID_ROW, unless
     * the seat case before it fires first.
     */
    public ValidErrorState isValid() {
        Button dateinputview = findViewById(R.id.stadium_dateinputview);
        Button zonebtnview = findViewById(R.id.stadium_zonebtnview);
        Button rowbtnview = findViewById(R.id.stadium_rowbtnview);
        Button seatbtnview = findViewById(R.id.stadium_seatbtnview);

        // The date button still shows its placeholder text, so no date was ever accepted.
        if (TextUtils.equals(dateinputview.getText(), getString(R.string.kSTRING_STADIUM_SELECT_DATE))) {
            return ValidErrorState.VALID_DATE;
        }

        GeneralHelper generalHelper = GeneralHelper.getInstance(StadiumActivity.this);

        if (dateinputview != null && dateinputview.getText() != null && !TextUtils.isEmpty(dateinputview.getText().toString())) {
            if (generalHelper.ticketValidData(dateinputview.getText().toString())) {
                return ValidErrorState.VALID_DATE_LATE;
            }
        }

        // A date string accepted on screen still fails when its stored index is below 1; this also
        // reports VALID_DATE_LATE.
        if (mConcertAllData.dateIndex < 1) {
            return ValidErrorState.VALID_DATE_LATE;
        }

        // Zone is reported missing when the zone map has no key 0 and the button shows the
        // empty-string resource.
        if ((mSectionZoneData != null) && (mSectionZoneData.zoneKeyMap.get(0) == null) && TextUtils.equals(zonebtnview.getText(), getString(R.string.kSTRING_EMPTY))) {
            return ValidErrorState.VALID_ZONE;
        }

        if (mConcertAllData.zoneIndex < 1) {
            return ValidErrorState.VALID_ZONE;
        }

        // This seat case sits before the row index check, so it can fire even while rowIndex is
        // still 0.
        if ((mSectionRowData != null) && (mSectionSeatData != null)) {
            if ((mSectionRowData.rowKeyMap.get(0) != null) && (mSectionSeatData.seatKeyMap.keySet().size() > 0) &&
                    TextUtils.equals(seatbtnview.getText(), getString(R.string.kSTRING_EMPTY)) &&
                    mSectionSeatData.seatKeyMap.get(0) == null) {
                return ValidErrorState.VALID_SEAT;
            }
        }

        // The row index check sits after the seat case above, so an unchosen row is reported only
        // when that case did not fire.
        if (mConcertAllData.rowIndex < 1) {
            return ValidErrorState.VALID_ROW;
        }
        if ((mSectionRowData != null) && (mSectionRowData.rowKeyMap.get(0) == null) &&
                TextUtils.equals(rowbtnview.getText(), getString(R.string.kSTRING_EMPTY)) && mSectionRowData.rowKeyMap.get(0) == null) {
            return ValidErrorState.VALID_ROW;
        }

        if ((mSectionSeatData != null) && (mSectionSeatData.seatKeyMap.keySet().size() > 0) &&
                TextUtils.equals(seatbtnview.getText(), getString(R.string.kSTRING_EMPTY)) &&
                mSectionSeatData.seatKeyMap.get(0) == null) {
            return ValidErrorState.VALID_SEAT;
        }

        // A seat index of 0, as left by resetSeatData, is the final failure case.
        if (mConcertAllData.seatIndex < 1) {
            return ValidErrorState.VALID_SEAT;
        }
        return ValidErrorState.VALID_SUCCESS;
    }

    /**
     * Example: 20 dp at density 2.75 gives 55.0, rounded to 55 px.
     */
    public int dpToPx(float dp) {
        // [ out = dp * (dpi / 160) ] 공식을 이용함
        return Math.round(dp * (getResources().getDisplayMetrics().density));
    }

    /**
     * Connection messages carry an Integer state; the two battery message types carry a byte array
     * and share one path.
     */
    @Override
    protected void handleMessageFromService(Message msg) {
        byte[] payload = null;

        switch (msg.what) {
            case MessageType.CONNECTION_STATE_HAS_CHANGED:
                onConnectionStateHasChanged((Integer) msg.obj);
                break;
            case MessageType.LightStickControlCommand_BatteryB2:
            case MessageType.LightStickControlCommand_Battery_ResponseB3:
                Log.d("StadiumActivity", "recv B2");
                payload = (byte[]) msg.obj;

                if (payload != null) {
                    // Each byte becomes two uppercase hex digits plus a space; %02X prints a
                    // negative byte by its unsigned value, so bytes 0x01, 0xB2, 0x00, 0x5A give
                    // "01 B2 00 5A ".
                    StringBuilder builder = new StringBuilder(payload.length);
                    for (byte byteChar : payload) {
                        builder.append(String.format("%02X ", byteChar));
                    }
                    Log.d("문자열 : ", String.valueOf(builder));
                    // Splitting on spaces yields one hex string per byte, so arr[3] is the fourth
                    // byte; "5A" parses to 90 below.
                    String[] arr = builder.toString().split(" ");

                    // the fourth byte carries the raw battery level
                    int batteryValue = Integer.parseInt(arr[3], 16);
                    // The raw value is mapped through GeneralHelper.getPercentValue and compared
                    // against Constants.BATTERY_LOW_VALUE.
                    int percentValue = GeneralHelper.getInstance(StadiumActivity.this).getPercentValue(batteryValue);
                    // At or below the threshold a non-cancelable dialog opens. Its only button
                    // requests LED off, then disconnects, then finishes. A report while it shows
                    // opens no other.
                    if (percentValue <= Constants.BATTERY_LOW_VALUE && (mBatteryAlert == null || !mBatteryAlert.isShowing())) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(StadiumActivity.this, R.style.AlertDialogTheme);
                        alertBuilder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        alertBuilder.setMessage(getString(R.string.kSTRING_ALERT_BATTERY_WARNING))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                mService.requestLedOff();
                                                mService.disconnectDevice();
                                                StadiumActivity.this.finish();
                                            }
                                        });

                        // Stored so the isShowing check above can see this dialog when the next
                        // battery report arrives.
                        mBatteryAlert = alertBuilder.create();
                        mBatteryAlert.show();
                    }
                }

                break;
        }
    }

    /**
     * Only STATE_DISCONNECTED is acted on; other states are ignored.
     */
    private void onConnectionStateHasChanged(final int newState) {
        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            if (mToast != null)
                mToast.cancel();
            // The stored firmware version is overwritten with a single space when the device
            // drops.
            GeneralHelper.getInstance(StadiumActivity.this).setDeviceFirmwareVersion(" ");
            mToast = Toast.makeText(StadiumActivity.this, R.string.kSTRING_DISCONNECTED_DEVICE, Toast.LENGTH_SHORT);
            mToast.show();
            // Leaves this screen for the main screen, because the selection can no longer be sent
            // without a connection.
            backTop();
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward, the
     * activities above it, this one included, are closed, and the intent goes to its onNewIntent
     * instead of creating a new instance.
     */
    public void backTop() {
        Intent intent = new Intent(StadiumActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onServiceConnected() {
        // As soon as the service binds, the device LEDs are asked to turn off.
        mService.requestLedOff();
    }

    @Override
    protected void onServiceDisconnected() {

    }

    /**
     * Plain holder for the chosen concert, date, zone, row and seat, each as a shown name plus a
     * numeric index where 0 means not chosen, and the comma-separated control data string.
     */
    public static class ConcertAllData {
        private String name = "";
        private String date = "";
        private int dateIndex = 0;
        private String zone = "";
        private int zoneIndex = 0;
        private String row = "";
        private int rowIndex = 0;
        private String seat = "";
        private int seatIndex = 0;
        private String controlData = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getDateIndex() {
            return dateIndex;
        }

        public void setDateIndex(int dateIndex) {
            this.dateIndex = dateIndex;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public int getZoneIndex() {
            return zoneIndex;
        }

        public void setZoneIndex(int zoneIndex) {
            this.zoneIndex = zoneIndex;
        }

        public String getRow() {
            return row;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public int getSeatIndex() {
            return seatIndex;
        }

        public void setSeatIndex(int seatIndex) {
            this.seatIndex = seatIndex;
        }

        /**
         * Reads the first eight characters most significant first; each '1' sets its bit and any
         * other character leaves it 0. Example: "10000001" sets bits 7 and 0, giving 0x81, which
         * is -127 as a byte. The string needs at least eight characters.
         */
        public byte binaryStringToByte(String s) {
            byte ret = 0;
            for (int i = 0; i < 8; i++)
                ret |= s.charAt(7 - i) == '1' ? (1 << i) : 0;
            return ret;
        }

        /**
         * Reorders a control string of exactly 40 comma-separated decimal fields; any other count,
         * the empty string included, is returned unchanged. Every field must parse as an int, or a
         * NumberFormatException is thrown.
         */
        public String getControlData() {
            String[] controlDataArr = controlData.split(",");

            if (controlDataArr.length != 40)
                return controlData;

            byte[] controlDataRearrangeArr = new byte[40];

            // Output slot 11 takes dateIndex instead of an input field. The other 39 slots take
            // input fields 0 to 38, each once, and input field 39 is not read. Example: slot 3
            // takes field 16 and slot 7 takes field 24.
            controlDataRearrangeArr[0] = (byte) Integer.parseInt(controlDataArr[0]);
            controlDataRearrangeArr[1] = (byte) Integer.parseInt(controlDataArr[1]);
            controlDataRearrangeArr[2] = (byte) Integer.parseInt(controlDataArr[2]);
            controlDataRearrangeArr[3] = (byte) Integer.parseInt(controlDataArr[16]);
            controlDataRearrangeArr[4] = (byte) Integer.parseInt(controlDataArr[15]);
            controlDataRearrangeArr[5] = (byte) Integer.parseInt(controlDataArr[3]);
            controlDataRearrangeArr[6] = (byte) Integer.parseInt(controlDataArr[10]);
            controlDataRearrangeArr[7] = (byte) Integer.parseInt(controlDataArr[24]);
            controlDataRearrangeArr[8] = (byte) Integer.parseInt(controlDataArr[11]);
            controlDataRearrangeArr[9] = (byte) Integer.parseInt(controlDataArr[12]);
            controlDataRearrangeArr[10] = (byte) Integer.parseInt(controlDataArr[13]);
            // dateIndex is narrowed to a byte like the other values, so 300 would be stored as 44.
            controlDataRearrangeArr[11] = (byte) dateIndex;
            controlDataRearrangeArr[12] = (byte) Integer.parseInt(controlDataArr[14]);
            controlDataRearrangeArr[13] = (byte) Integer.parseInt(controlDataArr[17]);
            controlDataRearrangeArr[14] = (byte) Integer.parseInt(controlDataArr[18]);
            controlDataRearrangeArr[15] = (byte) Integer.parseInt(controlDataArr[19]);
            controlDataRearrangeArr[16] = (byte) Integer.parseInt(controlDataArr[20]);
            controlDataRearrangeArr[17] = (byte) Integer.parseInt(controlDataArr[21]);
            controlDataRearrangeArr[18] = (byte) Integer.parseInt(controlDataArr[22]);
            controlDataRearrangeArr[19] = (byte) Integer.parseInt(controlDataArr[23]);
            controlDataRearrangeArr[20] = (byte) Integer.parseInt(controlDataArr[6]);
            controlDataRearrangeArr[21] = (byte) Integer.parseInt(controlDataArr[7]);
            controlDataRearrangeArr[22] = (byte) Integer.parseInt(controlDataArr[8]);
            controlDataRearrangeArr[23] = (byte) Integer.parseInt(controlDataArr[9]);
            controlDataRearrangeArr[24] = (byte) Integer.parseInt(controlDataArr[37]);
            controlDataRearrangeArr[25] = (byte) Integer.parseInt(controlDataArr[38]);
            controlDataRearrangeArr[26] = (byte) Integer.parseInt(controlDataArr[25]);
            controlDataRearrangeArr[27] = (byte) Integer.parseInt(controlDataArr[26]);
            controlDataRearrangeArr[28] = (byte) Integer.parseInt(controlDataArr[27]);
            controlDataRearrangeArr[29] = (byte) Integer.parseInt(controlDataArr[28]);
            controlDataRearrangeArr[30] = (byte) Integer.parseInt(controlDataArr[29]);
            controlDataRearrangeArr[31] = (byte) Integer.parseInt(controlDataArr[30]);
            controlDataRearrangeArr[32] = (byte) Integer.parseInt(controlDataArr[31]);
            controlDataRearrangeArr[33] = (byte) Integer.parseInt(controlDataArr[32]);
            controlDataRearrangeArr[34] = (byte) Integer.parseInt(controlDataArr[33]);
            controlDataRearrangeArr[35] = (byte) Integer.parseInt(controlDataArr[34]);
            controlDataRearrangeArr[36] = (byte) Integer.parseInt(controlDataArr[35]);
            controlDataRearrangeArr[37] = (byte) Integer.parseInt(controlDataArr[36]);
            controlDataRearrangeArr[38] = (byte) Integer.parseInt(controlDataArr[4]);
            controlDataRearrangeArr[39] = (byte) Integer.parseInt(controlDataArr[5]);

            // Each byte is printed as its signed value, so an input of "200" appears as -56;
            // Integer.parseInt of String.valueOf simply turns the byte back into that signed int.
            StringBuffer sb = new StringBuffer();
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[0]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[1]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[2]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[3]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[4]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[5]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[6]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[7]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[8]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[9]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[10]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[11]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[12]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[13]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[14]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[15]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[16]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[17]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[18]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[19]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[20]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[21]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[22]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[23]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[24]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[25]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[26]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[27]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[28]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[29]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[30]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[31]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[32]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[33]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[34]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[35]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[36]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[37]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[38]), 10)).append(",");
            sb.append(Integer.parseInt(String.valueOf(controlDataRearrangeArr[39]), 10));

            return sb.toString();
        }

        /**
         * Returns the stored string exactly as set, without the reordering or dateIndex insertion
         * done by getControlData.
         */
        public String getControlDataOrignal() {
            return controlData;
        }

        /**
         * resetSeatData sets this to the empty string, for which getControlData returns the empty
         * string.
         */
        public void setControlData(String controlData) {
            this.controlData = controlData;
        }

        @Override
        public String toString() {
            // Used only in log output; it prints the stored control string, not the reordered one.
            return "ConcertAllData{" +
                    ", name='" + name + '\'' +
                    ", date='" + date + '\'' +
                    ", dateIndex=" + dateIndex +
                    ", zone='" + zone + '\'' +
                    ", zoneIndex=" + zoneIndex +
                    ", row='" + row + '\'' +
                    ", rowIndex=" + rowIndex +
                    ", seat='" + seat + '\'' +
                    ", seatIndex=" + seatIndex +
                    ", controlData='" + controlData + '\'' +
                    '}';
        }
    }
}
