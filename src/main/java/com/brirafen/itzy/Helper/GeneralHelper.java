/*
 * Wraps the app's default SharedPreferences in typed getter and setter pairs, each tied to one
 * fixed key with a default for when nothing is stored. It also holds helpers for concert dates,
 * runtime permissions, asset copying and battery percentages. Objects come from getInstance, which
 * caches one in a static field, or from from, which builds a new one on every call. Both kinds
 * read and write the same default preferences. The plain fields (connected model, battery check
 * type, extra concert data) live only on the object they were set on, and skin files copied from
 * assets into filesDir are read back by getInternalStorageFile.
 */
package com.brirafen.itzy.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.Stadium.StadiumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends Application but is built through its own constructors, keeping the passed Context in a
 * field and using that, rather than itself, for preferences, assets and files.
 */
public class GeneralHelper extends Application {
    /**
     * Cached object for getInstance; it is created on the first call with that call's Context, and
     * the Contexts of later calls are ignored.
     */
    private static GeneralHelper instance;

    /**
     * The second null check inside the class lock lets a thread that waited for the lock reuse the
     * object the thread ahead of it built, instead of building a second one.
     */
    public static GeneralHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GeneralHelper.class) {
                if (instance == null) {
                    instance = new GeneralHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Leaves context and sharedPref null, so only the Context constructor yields an object whose
     * preference methods work.
     */
    private GeneralHelper () {

    }

    /**
     * Both getInstance and from go through here, so every object reads and writes the same default
     * preferences file of the given Context.
     */
    private GeneralHelper(Context context) {
        super();
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reports only whether an active network entry exists; its type and connection state are not
     * looked at, so any non-null NetworkInfo gives true and a missing one gives false.
     */
    public Boolean getWhatKindOfNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when a stored concert date exists but checkPlaceInfoDate rejects it, that
     * is, the last minute of that day has passed or the text does not parse; with no stored date
     * it returns false.
     */
    public boolean ticketValidData(){
        boolean bTicketTime = false;
        bTicketTime = checkPlaceInfoDate(getConcertDate());

        if(!bTicketTime && !TextUtils.isEmpty(getConcertDate())) {
            Log.d("GeneralHelper", "clear setConcertAllData");
            return true;
        }
        return false;
    }

    /**
     * Same test as the no-argument form but on the given date instead of the stored CONCERT_DATE
     * value; an empty or null date gives false.
     */
    public boolean ticketValidData(String date){
        boolean bTicketTime = false;
        bTicketTime = checkPlaceInfoDate(date);

        if(!bTicketTime && !TextUtils.isEmpty(date)) {
            Log.d("GeneralHelper", "clear setConcertAllData");
            return true;
        }
        return false;
    }


    /**
     * Returns true while the given day's last minute is still now or later, and false once it has
     * passed, when the text is empty or when it does not parse.
     */
    public boolean checkPlaceInfoDate(String strTemp) {
        if (TextUtils.isEmpty(strTemp))
            return false;

        // Dashes and dots are removed and "2359" is appended, so a value written as yyyy-MM-dd or
        // yyyy.MM.dd becomes yyyyMMdd2359, the final minute of that day, matching the pattern
        // below.
        String strPlaceDate = strTemp.replaceAll("-", "");
        strPlaceDate = strPlaceDate.replaceAll("\\.", "");
        strPlaceDate = strPlaceDate + "2359";

        Log.d("GeneralHelper", "" + strPlaceDate);
        // The pattern is read in the default locale and time zone, so the cutoff minute is local
        // time on the device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        long nowTime = System.currentTimeMillis(); // 현재시간 가져오기
        Date currentDate = new Date(nowTime); // date로 변환
        Log.d("GeneralHelper", "currentDate = " + currentDate);

        Date placeDate = null;
        try {
            // A string that cannot be read as yyyyMMddHHmm returns false here, which
            // ticketValidData then reports as true.
            placeDate = dateFormat.parse(strPlaceDate);
        } catch (ParseException e) {
            return false;
        }
        // compareTo is positive when the concert minute is later than now, so equal or later gives
        // true and only an earlier minute gives false.
        int compare = placeDate.compareTo(currentDate);
        if (compare > 0) {
            Log.d("GeneralHelper", "placeDate > currentDate");
            return true;
        } else if (compare < 0) {
            Log.d("GeneralHelper", "placeDate < currentDate");
            return false;
        } else {
            Log.d("GeneralHelper", "placeDate = currentDate");
            return true;
        }
    }


    /**
     * Unlike getInstance, builds a fresh object on every call; preference values are shared with
     * other objects, but fields such as connectedModelName or the extra concert data start empty.
     */
    public static GeneralHelper from (Context context) {
        return new GeneralHelper(context);
    }


    /**
     * Default SharedPreferences of the construction Context; every accessor below reads or writes
     * through it, and each setter commits with apply.
     */
    private SharedPreferences sharedPref;
    /**
     * Context given at construction; used for network checks, assets and filesDir, and null only
     * when the no-argument constructor is used.
     */
    private Context context;


    public void setFrontServerUrl(String str)  {
        sharedPref.edit().putString("FRONT_SERVER_URL", str).apply();
    }
    /**
     * Returns null, not an empty string, when no front server URL has been stored.
     */
    public String getFrontServerUrl() {
        return sharedPref.getString("FRONT_SERVER_URL", null);
    }

    public void setMainServerUrl(String str)  {
        sharedPref.edit().putString("MAIN_SERVER_URL", str).apply();
    }
    /**
     * Returns null, not an empty string, when no main server URL has been stored.
     */
    public String getMainServerUrl() {
        return sharedPref.getString("MAIN_SERVER_URL", null);
    }

    public void setKPOPGroupName (String str) { sharedPref.edit().putString("KPOP_GROUP_NAME", str).apply(); }
    public String getKPOPGroupName () {
        return sharedPref.getString("KPOP_GROUP_NAME","");
    }


    public void setLastAppVersionCheck(String str) { sharedPref.edit().putString("LAST_APP_VERSION_CHECK", str).apply(); }
    public String getLastAppVersionCheck (){
        return sharedPref.getString("LAST_APP_VERSION_CHECK","");
    }

    /**
     * Unlike the other skin download entries, this one is a boolean, defaulting to false.
     */
    public void setMemberSkinDownload(boolean downloaded) { sharedPref.edit().putBoolean("SKIN_DOWNLOAD", downloaded).apply(); }
    public boolean getMemberSkinDownload (){
        return sharedPref.getBoolean("SKIN_DOWNLOAD",false);
    }

    public void setVideoSkinDownload(String str) { sharedPref.edit().putString("VIDEO_SKIN_DOWNLOAD", str).apply(); }
    public String getVideoSkinDownload (){
        return sharedPref.getString("VIDEO_SKIN_DOWNLOAD","");
    }

    public void setMainSkinDownload(String str) { sharedPref.edit().putString("MAIN_SKIN_DOWNLOAD", str).apply(); }
    public String getMainSkinDownload (){
        return sharedPref.getString("MAIN_SKIN_DOWNLOAD","");
    }

    /**
     * Stores the raw index; getCurrentSkinIdx reads 100 back as -1.
     */
    public void setCurrentSkinIdx(int skinIdx) {
        sharedPref.edit().putInt("CURRENT_SKIN_IDX", skinIdx).apply();
    }

    public void setChangeSkin (boolean bCheck) {
        sharedPref.edit().putBoolean("CHANGE_SKIN", bCheck).apply();
    }

    public boolean getChangeSkin (){
        return sharedPref.getBoolean("CHANGE_SKIN",false);
    }

    /**
     * Returns -1 when no index is stored; a stored 100 also comes back as -1, so a caller cannot
     * tell it apart from no selection.
     */
    public int getCurrentSkinIdx(){
        int skinIdx = sharedPref.getInt("CURRENT_SKIN_IDX",-1);
        // 100 is treated the same as no selection
        if(skinIdx == 100)
            skinIdx = -1;
        return skinIdx;
    }

    /**
     * Clears all preferences but carries over both pin values, the last device id and the local
     * permission guide version, and marks the local permission guide as agreed.
     */
    public void resetAppWithoutPincode(){
        // These values are read before the clear, since clear followed by commit removes every key
        // of the file.
        int nPin1 = getPin1();
        int nPin2 = getPin2();
        String strLastDevice = getLastDevice();
        // When no version was stored, this yields the getter default "1.0", which is then written
        // back as a real value.
        String strVer = getLocalPermissionGuideVersion();

        SharedPreferences.Editor editor = sharedPref.edit();
        // clear marks every key for removal and commit writes that at once, before the setters
        // below add their values through their own editors.
        editor.clear();
        editor.commit();

        //초기화되지 말야할 부분
        setPin1 (nPin1);
        setPin2 (nPin2);
        setLastDevice(strLastDevice);
        // Set to 1 whatever the earlier value was, so after a reset the guide counts as agreed.
        setAgreeLocalPermissionGuide(1);
        setLocalPermissionGuideVersion(strVer);
        editor.commit();

    }

    public void setLastDevice(String str) { sharedPref.edit().putString("LAST_DEVICE_UUID", str).apply(); }
    public String getLastDevice () {
       // Returns null when no device id is stored; setLastDevice with that null during a reset
       // removes the key again, as SharedPreferences treats a null string as removal.
       return sharedPref.getString("LAST_DEVICE_UUID",null);
    }

    public void setTempDevice(String str) { sharedPref.edit().putString("TEMP_DEVICE_UUID", str).apply(); }
    public String getTempDevice () {
        return sharedPref.getString("TEMP_DEVICE_UUID",null);
    }

    public void setPlaceInfo(String str ) { sharedPref.edit().putString("PLACE_INFO", str).apply(); }
    public String getPlaceInfo () {
        // Reads the place info string twice, once for the log line and once for the result.
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO",null));
        return sharedPref.getString("PLACE_INFO",null);
    }

    /**
     * Stores an int under the key "PLACE_NAME"; getPlaceResId returns 0 when nothing is stored.
     */
    public void setPlaceResId(int resId ) { sharedPref.edit().putInt("PLACE_NAME", resId).apply(); }
    public int getPlaceResId () {
        // The log line prints the PLACE_INFO string, while the returned value is the PLACE_NAME
        // int.
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO",null));
        return sharedPref.getInt("PLACE_NAME",0);
    }

    public void setSeatFileVersion(String str ) { sharedPref.edit().putString("INFO_JSON_VER", str).apply(); }
    public String getSeatFileVersion () {
        return sharedPref.getString("INFO_JSON_VER","");
    }

    public void setAppUseQRcode(int nMode ) { sharedPref.edit().putInt("INFO_TICKET_INPUT_MODE", nMode).apply(); }
    public int getAppUseQRcode () {
        return sharedPref.getInt("INFO_TICKET_INPUT_MODE", 0);
    }

    public void setUseLightControl(int nMode ) { sharedPref.edit().putInt("INFO_HOME_LIGHT_MODE", nMode).apply(); }
    public int getUseLightControl () {
        // Defaults to 1 when never set, unlike the neighbouring mode flags, which default to 0.
        return sharedPref.getInt("INFO_HOME_LIGHT_MODE", 1);
    }

    public void setMinimumUpdate(int nMode ) { sharedPref.edit().putInt("INFO_MINIMUM_UPDATE_MODE", nMode).apply(); }
    public int getMinimumUpdate () {
        return sharedPref.getInt("INFO_MINIMUM_UPDATE_MODE", 0);
    }

    public void setSeatMethodType ( int type) { sharedPref.edit().putInt("SEAT_METHOD_TYPE", type).apply(); }
    /**
     * A stored type of 1 is reported as 0 while no active network exists; for example, type 1
     * offline gives 0 and online gives 1. Any other stored type, or a missing context, is returned
     * unchanged.
     */
    public int getSeatMethodType () {
        int type = sharedPref.getInt("SEAT_METHOD_TYPE", 0);
        if (type == 1) {
            if (context != null) {
                if (!getWhatKindOfNetwork(context)) {
                    type = 0;
                }
            }
        }
        return type;
    }

    public void setUseTestServerSetting(boolean b ) { sharedPref.edit().putBoolean("USE_TEST_SERVER_SETTING", b).apply(); }
    public boolean getUseTestServerSetting () {
        return sharedPref.getBoolean("USE_TEST_SERVER_SETTING", false);
    }

    public void setTestAreaNumber (int nNumber) {sharedPref.edit().putInt("TEST_AREA_NUMBER", nNumber).apply(); }
    public int getTestAreaNumber () {return sharedPref.getInt("TEST_AREA_NUMBER", 0); }

    public void setFirmwareCheck ( int nCheck ) {
        sharedPref.edit().putInt("FIRMWARE_CHECK", nCheck).apply();
    }

    public int getFirmwareCheck () {
        return sharedPref.getInt("FIRMWARE_CHECK", 0);
    }

    /**
     * Converts the int to a boolean before storing: 0 becomes false and any other value, negatives
     * included, becomes true.
     */
    public void setActivationCheckServerSetting ( int nActivationCheck ) {
        boolean b = true;
        if (nActivationCheck == 0) {
            b = false;
        }
        sharedPref.edit().putBoolean("ACTIVATION_CHECK", b).apply();
    }

    public boolean getActivationCheck () {
        return sharedPref.getBoolean("ACTIVATION_CHECK", false);
    }

    public void setConcertNumber (int nNumber) {sharedPref.edit().putInt("CONCERT_NUMBER", nNumber).apply(); }
    public int getConcertNumber () {return sharedPref.getInt("CONCERT_NUMBER", 0); }

    public void setAppUseInAppUpdate ( int nUse ) { sharedPref.edit().putInt("APP_USE_INAPP_UPDATE", nUse).apply(); }
    /**
     * Reads the key written by setAppUseInAppUpdate; the default is 0.
     */
    public int getAppUseInAppUpdateUpdate () {return sharedPref.getInt("APP_USE_INAPP_UPDATE", 0); }

    public void setAppUseFirmwareInit ( int nMode ) { sharedPref.edit().putInt("INFO_APPUSE_FIRMWARE_INIT", nMode).apply(); }
    public int getAppUseFirmwareInit () { return sharedPref.getInt("INFO_APPUSE_FIRMWARE_INIT", 0);}

    //Main Skin
    public void setMainSkinVersion(String str ) { sharedPref.edit().putString("INFO_MAIN_SKIN_VER", str).apply(); }
    public String getMainSkinVersion () {
        // Main skin and member skin versions default to the string "1.0" when not stored, so a
        // fresh install compares against "1.0".
        return sharedPref.getString("INFO_MAIN_SKIN_VER","1.0");
    }

    public void setMemberSkinServerVersion(String str ) { sharedPref.edit().putString("INFO_MEMBER_SKIN_SERVER_VER", str).apply(); }
    public String getMemberSkinServerVersion () {
        return sharedPref.getString("INFO_MEMBER_SKIN_SERVER_VER","1.0");
    }

    public void setMemberSkinLocalVersion(String str ) { sharedPref.edit().putString("INFO_MEMBER_SKIN_LOCAL_VER", str).apply(); }
    public String getMemberSkinLocalVersion () {
        return sharedPref.getString("INFO_MEMBER_SKIN_LOCAL_VER","1.0");
    }

    // Youtube control url
    public void setYoutubeUrl(String str ) { sharedPref.edit().putString("INFO_YOUTUBE_URL", str).apply(); }
    public String getYoutubeUrl () {
        return sharedPref.getString("INFO_YOUTUBE_URL","");
    }

    public void setGoogleStoreUrl(String str ) { sharedPref.edit().putString("INFO_GOOGLE_STORE_URL", str).apply(); }
    public String getGoogleStoreUrl () {
        return sharedPref.getString("INFO_GOOGLE_STORE_URL","");
    }

    //Firmware Version Check
    public void setFirmwareV1(String str ) { sharedPref.edit().putString("FIRMWARE_V1_VERSION", str).apply(); }
    public String getFirmwareV1 () {
        // Firmware versions default to "0.0" when nothing has been stored.
        return sharedPref.getString("FIRMWARE_V1_VERSION","0.0");
    }

    public void setFirmwareV2(String str ) { sharedPref.edit().putString("FIRMWARE_V2_VERSION", str).apply(); }
    public String getFirmwareV2 () {
        return sharedPref.getString("FIRMWARE_V2_VERSION","0.0");
    }

    public void setFirmwareBandV1(String str) { sharedPref.edit().putString("FIRMWARE_BAND_V1_VERSION", str).apply(); }
    public String getFirmwareBandV1 () {
        return sharedPref.getString("FIRMWARE_BAND_V1_VERSION","0.0");
    }

    public void setAppUsePoster(int nMode ) { sharedPref.edit().putInt("APP_USE_POSTER", nMode).apply(); }
    public int getAppUsePoster () {
        return sharedPref.getInt("APP_USE_POSTER", 0);
    }

    public void setPrivacyUrl(String str ) { sharedPref.edit().putString("SERVER_PRIVACY_URL", str).apply(); }
    public String getPrivacyUrl () {
        return sharedPref.getString("SERVER_PRIVACY_URL","");
    }

    //permission guide
    public void setAgreeLocalPermissionGuide(int nMode ) { sharedPref.edit().putInt("AGREE_LOCAL_PERMISSION_GUIDE", nMode).apply(); }
    public int getAgreeLocalPermissionGuide () {
        return sharedPref.getInt("AGREE_LOCAL_PERMISSION_GUIDE", 0);
    }

    //퍼미션 가이드 version
    public void setServerPermissionGuideVersion(String str ) { sharedPref.edit().putString("SERVER_PERMISSION_GUIDE_VERSION", str).apply(); }
    public String getServerPermissionGuideVersion () {
        // Server and local permission guide versions both default to "1.0", so with nothing stored
        // the two compare equal.
        return sharedPref.getString("SERVER_PERMISSION_GUIDE_VERSION","1.0");
    }
    //퍼미션 가이드 url
    public void setPermissionGuideUrl(String str ) { sharedPref.edit().putString("SERVER_PERMISSION_GUIDE_URL", str).apply(); }
    public String getPermissionGuideUrl () {
        return sharedPref.getString("SERVER_PERMISSION_GUIDE_URL","");
    }

    //Open source list url
    public void setOpenSourceListUrl(String str ) { sharedPref.edit().putString("SERVER_OPEN_SOURCE_LIST_URL", str).apply(); }
    public String getOpenSourceListUrl () {
        return sharedPref.getString("SERVER_OPEN_SOURCE_LIST_URL","");
    }

    public void setLocalPermissionGuideVersion(String str ) { sharedPref.edit().putString("LOCAL_PERMISSION_GUIDE_VERSION", str).apply(); }
    public String getLocalPermissionGuideVersion () {
        return sharedPref.getString("LOCAL_PERMISSION_GUIDE_VERSION","1.0");
    }

    public void setPosterServerVersion(String str ) { sharedPref.edit().putString("APP_POSTER_SERVER_VER", str).apply(); }
    public String getPosterServerVersion () {
        return sharedPref.getString("APP_POSTER_SERVER_VER","1.0");
    }

    //deviceFirmware Version
    public void setDeviceFirmwareVersion(String str ) { sharedPref.edit().putString("DEVICE_FIRMWARE_VER", str).apply(); }
    public String getDeviceFirmwareVersion () {
        // The default is a single space, not an empty string, so TextUtils.isEmpty is false on a
        // fresh install.
        return sharedPref.getString("DEVICE_FIRMWARE_VER"," ");
    }

    public void setActivationDeviceSetting ( int nActivationKey ) { sharedPref.edit().putInt("DEVICE_ACTIVATION_KEY", nActivationKey).apply(); }
    public int getActivationDeviceSetting () {
        // Returns -1 when no activation key has been stored.
        return sharedPref.getInt("DEVICE_ACTIVATION_KEY", -1);
    }

    public void setServerFirmwareVersion(String str ) { sharedPref.edit().putString("SERVER_FIRMWARE_VER", str).apply(); }
    public String getServerFirmwareVersion () {
        return sharedPref.getString("SERVER_FIRMWARE_VER","1.0");
    }

    public void setPosterLocalVersion(String str ) { sharedPref.edit().putString("APP_POSTER_LOCAL_VER", str).apply(); }
    public String getPosterLocalVersion () {
        return sharedPref.getString("APP_POSTER_LOCAL_VER","1.0");
    }

    public void setPin1(int nPin ) { sharedPref.edit().putInt("INFO_PIN1", nPin).apply(); }
    public int getPin1 () {
        // Pin values default to 0; resetAppWithoutPincode carries both over a full clear.
        return sharedPref.getInt("INFO_PIN1", 0);
    }

    public void setPin2(int nPin ) { sharedPref.edit().putInt("INFO_PIN2", nPin).apply(); }
    public int getPin2 () {
        return sharedPref.getInt("INFO_PIN2", 0);
    }

    // 좌석 정보를 위한 함수들
    public void setConcertID(String strTemp ) { sharedPref.edit().putString("CONCERT_JSON_VER", strTemp).apply(); }
    public String getConcertID () {
        return sharedPref.getString("CONCERT_JSON_VER","");
    }

    public void setConcertSectionLevel(String strTemp ) { sharedPref.edit().putString("CONCERT_SECTION_LEVEL", strTemp).apply(); }
    public String getConcertSectionLevel () {
        return sharedPref.getString("CONCERT_SECTION_LEVEL","");
    }

    //Concert Name
    public void setConcertName(String strTemp ) { sharedPref.edit().putString("CONCERT_NAME", strTemp).apply(); }
    public String getConcertName () {
        return sharedPref.getString("CONCERT_NAME","");
    }

    //Concert Date
    public void setConcertDate(String strTemp ) { sharedPref.edit().putString("CONCERT_DATE", strTemp).apply(); }
    public String getConcertDate () {
        // Empty when unset; ticketValidData with no argument reads this value and gives false
        // while it is empty.
        return sharedPref.getString("CONCERT_DATE","");
    }

    public void setConcertDateIndex(int nTemp ){
        sharedPref.edit().putInt("CONCERT_DATE_INDEX", nTemp).apply();
    }
    public int getConcertDateIndex(){
        return sharedPref.getInt("CONCERT_DATE_INDEX",0);
    }

    //Concert Type
    public void setConcertType(String strTemp ) { sharedPref.edit().putString("CONCERT_TYPE", strTemp).apply(); }
    public String getConcertType () {
        return sharedPref.getString("CONCERT_TYPE","");
    }

    public void setConcertSectionType(String strTemp ) { sharedPref.edit().putString("CONCERT_SECTION_TYPE", strTemp).apply(); }
    public String getConcertSectionType () {
        return sharedPref.getString("CONCERT_SECTION_TYPE","");
    }

    //Concert Zone
    public void setConcertZone(String strTemp ) { sharedPref.edit().putString("CONCERT_ZONE", strTemp).apply(); }
    public String getConcertZone () {
        return sharedPref.getString("CONCERT_ZONE","");
    }

    //Concert ZoneIndex
    public void setConcertZoneIndex(int nTemp ){
        sharedPref.edit().putInt("CONCERT_ZONE_INDEX", nTemp).apply();
    }
    public int getConcertZoneIndex(){
        return sharedPref.getInt("CONCERT_ZONE_INDEX",0);
    }

    //Concert Row
    public void setConcertRow(String strTemp ) { sharedPref.edit().putString("CONCERT_ROW", strTemp).apply(); }
    public String getConcertRow () {
        return sharedPref.getString("CONCERT_ROW","");
    }

    public void setConcertRowIndex(int nTemp ){
        sharedPref.edit().putInt("CONCERT_ROW_INDEX", nTemp).apply();
    }
    public int getConcertRowIndex(){
        return sharedPref.getInt("CONCERT_ROW_INDEX",0);
    }

    //Concert Seat
    public void setConcertSeat(String strTemp ) { sharedPref.edit().putString("CONCERT_SEAT", strTemp).apply(); }
    public String getConcertSeat () {
        return sharedPref.getString("CONCERT_SEAT","");
    }

    public void setConcertSeatIndex(int nTemp ){
        sharedPref.edit().putInt("CONCERT_SEAT_INDEX", nTemp).apply();
    }
    public int getConcertSeatIndex(){
        return sharedPref.getInt("CONCERT_SEAT_INDEX",0);
    }

    //ControlData
    public void setConcertControlData(String strTemp ) { sharedPref.edit().putString("CONCERT_CONTROLDATA", strTemp).apply(); }
    public String getConcertControlData () {
        return sharedPref.getString("CONCERT_CONTROLDATA","");
    }

    //Select Stadium
    public void setSelectConcertStadiumName(String strTemp ) {
        sharedPref.edit().putString("CONCERT_STADIUM_NAME", strTemp).apply();
    }
    public String getSelectConcertStadiumName () {
        return sharedPref.getString("CONCERT_STADIUM_NAME","");
    }

    public void setSelectConcertStadiumServerAddr(String strTemp ) {
        sharedPref.edit().putString("CONCERT_STADIUM_SERVERADDR", strTemp).apply();
    }
    public String getConcertConcertStadiumServerAddr () {
        return sharedPref.getString("CONCERT_STADIUM_SERVERADDR","");
    }

    /**
     * A null argument changes nothing; otherwise ten keys are written, each through its own apply,
     * and the section level, section type and id keys are left as they were.
     */
    public void setConcertAllData(StadiumActivity.ConcertAllData data){
        if (data != null) {
            setConcertName(data.getName());
            setConcertDate(data.getDate());
            setConcertDateIndex(data.getDateIndex());
            setConcertZone(data.getZone());
            setConcertZoneIndex(data.getZoneIndex());
            setConcertRow(data.getRow());
            setConcertRowIndex(data.getRowIndex());
            setConcertSeat(data.getSeat());
            setConcertSeatIndex(data.getSeatIndex());
            // The control data is read with getControlDataOrignal and stored as
            // CONCERT_CONTROLDATA, which getConcertAllData passes back through setControlData.
            setConcertControlData(data.getControlDataOrignal());
        }
    }

    /**
     * Always returns a new object, never null; keys never stored come back as "" or 0, so an
     * object is returned even when nothing was saved.
     */
    public StadiumActivity.ConcertAllData getConcertAllData(){

        StadiumActivity.ConcertAllData data = new StadiumActivity.ConcertAllData();
        data.setName(getConcertName());
        data.setDate(getConcertDate());
        data.setDateIndex(getConcertDateIndex());
        data.setZone(getConcertZone());
        data.setZoneIndex(getConcertZoneIndex());
        data.setRow(getConcertRow());
        data.setRowIndex(getConcertRowIndex());
        data.setSeat(getConcertSeat());
        data.setSeatIndex(getConcertSeatIndex());
        data.setControlData(getConcertControlData());
        return data;
    }


    public void saveControlStringDeviceSetting(String controlString) {
        // Uses its own key, separate from CONCERT_CONTROLDATA; controlStringDeviceSetting returns
        // "" until this is called.
        sharedPref.edit().putString("kDeviceSettingControlString", controlString).apply();
    }

    public String controlStringDeviceSetting() {
        return sharedPref.getString("kDeviceSettingControlString", "");
    }


    /**
     * Links each supported model to the code string returned by its no-argument valueOf.
     */
    public enum DeviceModelName {
        LIGHT_STICK_1010 ("1010"),
        LIGHT_STICK_1020("1020"),
        LIGHT_STICK_NORDIC("NORDIC");

       private final String index;

       DeviceModelName(String index) {
           this.index = index;
       }

       /**
        * Returns the code, for example "1010" for LIGHT_STICK_1010; it overloads, and does not
        * replace, the enum's static valueOf(String), which looks up by constant name.
        */
       public String valueOf() {
           return index;
       }

    }

    /**
     * Held only in memory on this object and not written to preferences, so it is null on a new
     * object until assigned.
     */
    public DeviceModelName connectedModelName;

    /**
     * Each constant carries a fixed int from 0 to 5, returned by its no-argument valueOf.
     */
    public enum BatteryCheckType {
        BatteryCheckType_Protocol(0),   // 일반 접속
        BatteryCheckType_Menu(1),       // 메인 메뉴에서 연결
        BatteryCheckType_Stadium(2),    // 입력 모드(일반, 오타쿠) 입력 없는 연결
        BatteryCheckType_Firmware(3),
        BatteryCheckType_Menu_Place(4),
        BatteryCheckType_Menu_Firmware(5);


        private final int index;
        BatteryCheckType (int index) {
            this.index = index;
        }

        public int valueOf() {
            return index;
        }
    }

    /**
     * Like connectedModelName, kept only in memory on this object and null until assigned.
     */
    public BatteryCheckType batteryCheckType;

    /**
     * In-memory concert selection set by putExtraConcertAllData; it is not saved to preferences
     * and is separate from the saved concert fields.
     */
    private StadiumActivity.ConcertAllData mConcertAllDataTemp;
    public void putExtraConcertAllData(StadiumActivity.ConcertAllData data){
        // Keeps the given reference as it is, so changes the caller later makes to that object
        // show in getConcertAllDataExtra.
        this.mConcertAllDataTemp = data;
    }
    public StadiumActivity.ConcertAllData getConcertAllDataExtra(){
        return mConcertAllDataTemp;
    }


    /**
     * Shows a dialog that a back press or an outside touch cannot close; the OK button's empty
     * listener means the button only dismisses it. The activity gives the theme and the OK text.
     */
    public void showAlertView(String title, String strMessage, Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(strMessage).setCancelable(false).setPositiveButton(activity.getString(R.string.kSTRING_ALERT_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.create().show();
    }

    /**
     * Returns true when every comma-separated value parses to 0 and false at the first value that
     * does not; for example "0,0,5" gives false and "0,0," gives true, because split drops
     * trailing empty parts.
     */
    public boolean isControlDataZero(String strControlValue) {
        boolean bZero = true;

        String[] myStringArrayAllData = strControlValue.split(",");
        for (int i = 0; myStringArrayAllData.length > i; i++) {
            // Each part must be a plain integer; an empty input or a part with spaces makes
            // Integer.parseInt throw NumberFormatException, which reaches the caller.
            int nData = Integer.parseInt(myStringArrayAllData[i]);
            if (nData != 0) {
                bZero = false;
                break;
            }
        }

        return bZero;
    }

    // From Android 10 (Q) on, fine location is checked as well, and from Android 12 (S) on the
    // Bluetooth scan, advertise and connect permissions, which do not exist before S.

    public int hasAppPermissions(Context mContext) {

        // Returns -1 at the first denied permission and 0 when all are granted; below Q only
        // coarse location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
           if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }
            if (deniesBluetoothRuntimePermission(mContext)) {
                return -1;
            }
        }
        else {
            if(ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)
                return -1;

        }

        return 0;
    }




    /**
     * Runs the same checks as hasAppPermissions, Bluetooth ones on S and later included, so a 0
     * here also means those Bluetooth permissions are granted.
     */
    public int hasLocationPermissions(Context mContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return -1;
            }

            if (deniesBluetoothRuntimePermission(mContext)) {
                return -1;
            }
        }
        else {
            if(ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return -1;
            }

        }

        return 0;
    }

    /**
     * True when, from Android 12 (S) on, the Bluetooth scan, advertise or connect permission is
     * denied.
     */
    private boolean deniesBluetoothRuntimePermission(Context mContext) {
        // Below S this always returns false, so on Q and R the callers' location checks alone
        // decide the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    public int hasBlueToothPermissions(Context mContext) {
        // Returns -1 at the first denied permission and 0 if all are granted. Before S only
        // BLUETOOTH and BLUETOOTH_ADMIN are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On devices below S the helper call adds nothing, so both branches check the same two
            // permissions there; only S and later add scan, advertise and connect.
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }
            if (deniesBluetoothRuntimePermission(mContext)) {
                return -1;
            }
        } else {
            if(ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }
            if(ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED) {
                return -1;
            }


        }

        return 0;
    }

    /**
     * Returns the language code of the default Locale at call time, so it follows changes to the
     * device language.
     */
    public String getLanguage (){
        String language = "";
        language = Locale.getDefault().getLanguage();
        return language;
    }

    // Internal Storage 폴더로부터 파일 읽어오기
    public SkinImage getInternalStorageFile(String folder, int idx){

        // Without a context no files directory can be found, so null is returned.
        if(context == null){
            return null;
        }

        // Builds filesDir/folder, the same location copyAssetFilesToInternalStorage writes to for
        // that folder name.
        String ehpath = context.getFilesDir() + "/" + folder;

        List<SkinImage> fileList = new ArrayList<>();

        // Files are listed from filesDir/folder, where the copy methods put them; a missing folder
        // lists nothing. filePath keeps only the relative folder/name form.
        // File.list gives no guaranteed order, so an index stays stable only while the directory
        // contents stay the same.
        String[] fileNames = new File(ehpath).list();
        for (int i = 0; fileNames != null && i < fileNames.length; i++) {
            SkinImage skinImage = new SkinImage();
            skinImage.fileName = fileNames[i];
            // fileIdx is the zero-based position in this listing, equal to the idx used to fetch
            // it below.
            skinImage.fileIdx = i ;
            skinImage.filePath = folder + File.separator + fileNames[i];
            fileList.add(skinImage);
        }
        // null when the folder is missing or empty; otherwise idx is zero-based, and a value
        // outside 0 to size-1 throws IndexOutOfBoundsException from List.get.
        if(fileList.size() == 0){
            return null;
        }
        return fileList.get(idx);
    }


    // asset폴더의 특정폴더로 부터 파일을 읽어 옵니다.
    public SkinImage getAssetFolderFile(String folder, int idx){

        List<SkinImage> assetList = new ArrayList<>();

        // Needs the context from the Context constructor; this method does not check it for null.
        AssetManager assetManager = context.getAssets();
        String[] assetFiles = null;

        try {
            assetFiles = assetManager.list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < assetFiles.length; i++) {
            SkinImage skinImage = new SkinImage();
            skinImage.fileName = assetFiles[i];
            skinImage.fileIdx = i ;
            // filePath is folder/name relative to the asset root, the form AssetManager.open
            // accepts.
            skinImage.filePath = folder + File.separator + assetFiles[i];
            assetList.add(skinImage);
        }
        // idx is one-based here, unlike getInternalStorageFile: idx 1 gives the first entry and
        // idx 3 gives assetList.get(2), while 0 or a negative idx gives null.
        if(assetList.size()!= 0 && idx >= 1)
            return assetList.get(idx - 1);
        return null;
    }

    /**
     * Mirrors an asset path into filesDir: a path that lists no children is copied as a file, and
     * a path with children becomes a directory whose entries are handled by calling this again.
     */
    public void copyAssetFilesToInternalStorage(String foldername) {
        AssetManager manager = context.getAssets();
        String[] files;

        try {
            files = manager.list(foldername);
            // An empty asset folder also lists nothing, so it reaches the file copy too, where the
            // failed open is caught and printed.
            if (files.length == 0) {
                copyAssetFileToInternalStorage(foldername);
            } else {
                String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + foldername;

                File dir = new File(fullPath);
                // mkdir creates only the last level; this works because the recursion always makes
                // a parent folder before its children.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Child paths are joined with the separator, so nested assets keep their relative
                // layout under filesDir.
                for (String file : files) {
                    copyAssetFilesToInternalStorage(foldername + File.separator + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one asset to filesDir under the same relative name, replacing any existing file
     * there; the parent folder must already exist.
     */
    public void copyAssetFileToInternalStorage(String filename) {
        AssetManager manager = context.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + filename;
            inputStream = manager.open(filename);
            outputStream = new FileOutputStream(fullPath);

            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read in each pass are written.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps the value to a percentage in steps of ten through half-open ranges; for example 6 falls
     * in 5 to 7 and gives 40, anything below 1 gives 0, and 17 or more gives 100.
     */
    public int getNordicPercentValue(int nCellVoltage) {

        if(nCellVoltage < 1 )
            return 0;
        if(nCellVoltage >= 1 && nCellVoltage < 2)
            return 10;
        if(nCellVoltage >= 2 && nCellVoltage < 3)
            return 20;
        if(nCellVoltage >= 3 && nCellVoltage < 5)
            return 30;
        if(nCellVoltage >= 5 && nCellVoltage < 8)
            return 40;
        if(nCellVoltage >= 8 && nCellVoltage < 10)
            return 50;
        if(nCellVoltage >= 10 && nCellVoltage < 12)
            return 60;
        if(nCellVoltage >= 12 && nCellVoltage < 14)
            return 70;
        if(nCellVoltage >= 14 && nCellVoltage < 16)
            return 80;
        if(nCellVoltage >= 16 && nCellVoltage < 17)
            return 90;
        if(nCellVoltage >= 17)
            return 100;

        return -1;
    }


    // Battery adjustment
    public int getPercentValue(int nCellVoltage) {

        // Uses wider thresholds than getNordicPercentValue: below 7 gives 0, 15 falls in 14 to 16
        // and gives 50, and 22 or more gives 100.
        if(nCellVoltage < 7 )
            return 0;
        if(nCellVoltage >= 7 && nCellVoltage < 9)
            return 10;
        if(nCellVoltage >= 9 && nCellVoltage < 11)
            return 20;
        if(nCellVoltage >= 11 && nCellVoltage < 13)
            return 30;
        if(nCellVoltage >= 13 && nCellVoltage < 14)
            return 40;
        if(nCellVoltage >= 14 && nCellVoltage < 17)
            return 50;
        if(nCellVoltage >= 17 && nCellVoltage < 18)
            return 60;
        if(nCellVoltage >= 18 && nCellVoltage < 19)
            return 70;
        if(nCellVoltage >= 19 && nCellVoltage < 20)
            return 80;
        if(nCellVoltage >= 20 && nCellVoltage < 22)
            return 90;
        if(nCellVoltage >= 22)
            return 100;

        return -1;
    }


    /**
     * Looks up a fixed percentage by the pair of values; any pair not listed gives 40. For
     * example, discharge 6 with charge 3 gives 90, and discharge 5 with charge 4, 5 or 6 gives 65.
     */
    public int getTwiceBandPercentValue(int discharge, int charge) {

        int percentage = 0;
        // Charge 6 gives 100 only together with discharge 7 or 6; with other discharge values it
        // falls to 65 or to the 40 default.
        if(discharge == 7)
        {
            if(charge == 6)
            {
                percentage = 100;
            }
            else
            {
                percentage = 40;
            }
        }
        else if (discharge == 6){
            if(charge == 6)
            {
                percentage = 100;
            }
            else if(charge == 3)
            {
                percentage = 90;
            }
            else if(charge == 2)
            {
                percentage = 80;
            }
            else if(charge == 1)
            {
                percentage = 70;
            }
            else
            {
                percentage = 40;
            }

        }
        else if (discharge == 5){
            if(charge == 6)
            {
                percentage = 65;
            }
            else if(charge == 5)
            {
                percentage = 65;
            }
            else if(charge == 4)
            {
                percentage = 65;
            }
            else if(charge == 3)
            {
                percentage = 50;
            }
            else if(charge == 2)
            {
                percentage = 40;
            }
            else if(charge == 1)
            {
                percentage = 25;
            }
            else
            {
                percentage = 40;
            }
        }
        else if (discharge == 4){
            if(charge == 3)
            {
                percentage = 35;
            }
            else if(charge == 2)
            {
                percentage = 30;
            }
            else if(charge == 1)
            {
                percentage = 20;
            }
            else
            {
                percentage = 40;
            }

        }
        else if (discharge == 3){
            if(charge == 1)
            {
                percentage = 15;
            }
            else if(charge == 2)
            {
                percentage = 30;
            }
            else
            {
                percentage = 40;
            }
        }
        else if (discharge == 2){
            if(charge == 1)
            {
                percentage = 10;
            }
            else
            {
                percentage = 40;
            }

        }
        else if (discharge == 1){
            if(charge == 1)
            {
                percentage = 5;
            }
            else if(charge == 2)
            {
                percentage = 30;
            }
            else
            {
                percentage = 40;
            }

        }
        else{
            // Any discharge value outside 1 to 7 gives 40, whatever the charge.
            percentage = 40;
        }

        return percentage;
    }


}
