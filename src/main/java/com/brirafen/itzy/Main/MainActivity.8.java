package com.brirafen.itzy.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Connect.ConnectionManager;
import com.brirafen.itzy.Helper.AlertDialogHelper;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

/**
 * Activity that handles messages from the BLE service. Device replies arrive as byte arrays, are
 * hex-dumped, then parsed field by field, and some replies trigger the next request in a chain.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener,TextEntryListener {
    /**
     * Set to true only once a firmware version reply (0xFF18/0xFFB4) has been parsed.
     */
    boolean isConnectedFully;
    /**
     * Holds "major.minor", built from bytes 3 and 4 of the firmware version reply.
     */
    private String mFirmwareVersion;
    /**
     * Comma-separated decimal byte values. 0xFFC5 and 0xFFC6 replace it; 0xFFC7, 0xFFC8, 0xFFC9
     * and 0xFFCA append to it, so its contents depend on replies arriving in chain order.
     */
    private String mInteractiveData;
    /**
     * 1 or 2 lets the C5 -> C7 -> C9 chain continue and picks the success dialog shown on C9. The
     * 0xFFC9 case resets it to 0.
     */
    private int mC5state;


    @Override
    protected void handleMessageFromService(Message msg) {
        StringBuilder sb = new StringBuilder("Handle a message from BLE service: ");
        Log.e("MainActivity", "msg.what : "+Integer.toHexString(msg.what));
        switch (msg.what) {
            case 0:
                // msg.obj must be an Integer here, or the cast throws ClassCastException.
                this.onConnectionStateHasChanged((Integer) msg.obj);
                break;

            case 19:
                Logger.d("", "LIGHT STICK 1010 SUPPORTED");
                break;

            case 20:
                Logger.d("", "LIGHT STICK 1020 SUPPORTED");
                break;

            case 22:
                Logger.d("", "LIGHT STICK BAND SUPPORTED");
                break;

            case 1:
                // The value 1 means supported; any other Integer reads as false.
                boolean gaia = (Integer) msg.obj == 1;
                sb.append("GAIA_SUPPORT: ").append(gaia);
                break;

            case 2:
                boolean upgradeSuppot = (Integer) msg.obj == 1;
                sb.append("UPGRADE_SUPPORT: ").append(upgradeSuppot);
                break;

            case 3:
                sb.append("UPGRADE_FINISHED");
                break;

            case 7:
                UploadProgress uploadProgres = (UploadProgress) msg.obj;
                sb.append("UPGRADE_UPLOAD_PROGRESS");
                break;

            case 6:
                final UpgradeError error = (UpgradeError) msg.obj;
                sb.append("UPGRADE_ERROR");
                break;

            case 4:
                // The (int) cast unboxes, so msg.obj must be an Integer.
                final int type = (int) msg.obj;
                sb.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append(type);
                break;

            case 8:
                final int bondState = (int) msg.obj;
                sb.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;

            case 11:
                sb.append("TRANSFER_FAILED");
                break;

            case 9:
                // msg.obj must be a Boolean for cases 9, 10 and 12.
                final boolean isRwcpSupport = (boolean) msg.obj;
                sb.append("RWCP_SUPPORTED: ").append(isRwcpSupport);
                break;

            case 10:
                final boolean isRwcpActivate = (boolean) msg.obj;
                sb.append("RWCP_ENABLED: ").append(isRwcpActivate);
                break;

            case 12:
                final boolean isMTUSupport = (boolean) msg.obj;
                sb.append("MTU_SUPPORTED: ").append(isMTUSupport);
                break;

            case 13:
                final int mtu = (int) msg.obj;
                sb.append("MTU_UPDATED: size=").append(mtu);
                break;

            case 5:
                final int resumePoint = (int) msg.obj;
                sb.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel(resumePoint));
                break;

            // These codes are accepted and ignored; without these labels they would fall to the
            // default branch.
            case 0xFF21:
            case 0xFFB7:
                break;

            case 0xFF15:
            case 0xFFA5:
                Logger.d("MainActivity", "recv A5");
                break;


            case 0xFFC3:
                Logger.d("MainActivity", "recv get seat");
                break;
            case 0xFFAD:
                Logger.d("MainActivity", "recv AD");
                break;
            case 0xFFA0:
                Logger.d("MainActivity", "recv A0");
                byte[] bMsgA0 = (byte[]) msg.obj;
                if (bMsgA0 == null) {
                    return;
                }

                StringBuilder sA0 = new StringBuilder(bMsgA0.length);
                for (byte temp : bMsgA0) {
                    // "%02X" on a byte prints its unsigned value, so -1 becomes "FF". Every token
                    // is two hex digits, and split(" ") later yields one token per byte, since
                    // trailing empty strings are dropped.
                    sA0.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > A0 문자열 : "+ sA0);


                int deviceNum = GeneralHelper.getInstance(this).getActivationDeviceSetting();
                // The byte is sign-extended before the int comparison, so a byte 0x80 compares as
                // -128, not 128.
                if (deviceNum == bMsgA0[8]) {
                    Log.e("MainActivity", "Main > 인증성공 :"+ deviceNum + "," + bMsgA0[8]);
                    // Both outcomes go on to checkSeatAndControlInfo. On a mismatch it runs only
                    // after the user taps OK.
                    checkSeatAndControlInfo();
                } else {
                    Log.e("MainActivity", "Main > 인증실패 :"+ deviceNum + "," + bMsgA0[8]);
                    AlertDialogHelper.showAlertDialog(this, getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_AUTH_FAIL_H555), getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSeatAndControlInfo();
                        }
                    });
                }
                break;
            // battery level reply
            case 0xFF16:
            case 0xFF17:
            case 0xFFB2:
            case 0xFFB3:
                Logger.d("MainActivity", "mainactivity > recv B2");
                byte[] bMsgb2 = (byte[]) msg.obj;
                if (bMsgb2 == null) {
                    return;
                }
                StringBuilder sb2 = new StringBuilder(bMsgb2.length);
                for (byte temp : bMsgb2) {
                    sb2.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "B2 문자열 : "+ sb2);
                String b2result = new String(sb2);
                String[] ss = b2result.split(" ");
                // Uses the fourth byte (index 3) as the raw battery value, in the range 0..255. It
                // is converted to a percent by a model-specific helper.
                int batteryStateInt  =  Integer.parseInt(ss[3], 16);
                int percent;
                if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                    percent = GeneralHelper.getInstance(MainActivity.this).getNordicPercentValue(batteryStateInt);
                }else{
                    percent =  GeneralHelper.getInstance(MainActivity.this).getPercentValue(batteryStateInt);
                }
                if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol)) {
                    // In protocol mode the battery reply only moves the connection sequence on to
                    // the firmware version request, and the percent goes unused.
                    addGetFirmwareVersion();
                    break;
                } else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu)) {
                    (findViewById(R.id.downloadView)).setVisibility(View.GONE);
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        // Percent (60,100] is high and (30,60] is middle. Everything else,
                        // including values above 100, shows the low message.
                        if (60 < percent && percent <= 100) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_HIGH),MainActivity.this);
                        } else if(30 < percent && 60 >= percent){
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_MIDDLE),MainActivity.this);
                        } else {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_LOW),MainActivity.this);
                        }
                    }else{
                        showAlertView(getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + percent + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX), getString(R.string.kSTRING_ALERT_BATTERY_INFO),MainActivity.this);
                    }
                }else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Place)) {
                    Logger.d("MainActivity", "BatteryCheckType_Menu_Place 호출 :" + percent);
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        // At or below the low threshold, the action still runs, but only after the
                        // warning is dismissed with OK.
                        if (percent <= Constants.BATTERY_LOW_VALUE) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_WARNING), MainActivity.this, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    doPlace();
                                }
                            });
                        } else {
                            doPlace();
                        }
                    }else{
                        // For non-Nordic models this mode shows a message and never calls doPlace.
                        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), "only support nordic", MainActivity.this);
                    }
                }else if (GeneralHelper.getInstance(MainActivity.this).batteryCheckType.equals(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Firmware)) {
                    Logger.d("MainActivity", "BatteryCheckType_Menu_Firmware 호출 :" + percent);
                    if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                        if (percent <= Constants.BATTERY_LOW_VALUE) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_BATTERY_WARNING), MainActivity.this, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    doFirmware(null);
                                }
                            });
                        } else {
                            doFirmware(null);
                        }
                    }else{
                        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), "only support nordic", MainActivity.this);
                    }
                }
                break;

            // firmware version reply
            case 0xFF18:
            case 0xFFB4:
                Logger.d("MainActivity", "recv B4");
                byte[] bMsgb4 = (byte[]) msg.obj;
                if (bMsgb4 == null) {
                    return;
                }
                StringBuilder sb4 = new StringBuilder(bMsgb4.length);
                for (byte temp : bMsgb4) {
                    sb4.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "B4 문자열 : " + sb4);

                String setFirmVersionB4 = new String(sb4);
                String[] temps = setFirmVersionB4.split(" ");
                // Major is the low nibble of byte 3, and minor is the whole byte 4. Example: bytes
                // 3 and 4 = 0x12 0x1A give major 2 and minor 1*16+10 = 26, so "2.26".
                int majorVersion = Integer.parseInt(String.valueOf(temps[3].charAt(1)).trim(), 16);
                int minorVersionZip = Integer.parseInt(String.valueOf(temps[4].charAt(0)), 16);
                int minorVersionUnzip = Integer.parseInt(String.valueOf(temps[4].charAt(1)), 16);
                int minorVersion = minorVersionZip * 16 + minorVersionUnzip;
                mFirmwareVersion = majorVersion + "." + minorVersion;

                // These steps mark the connection as complete after the version is stored.
                // doBackgroundVersionCheck then runs with that version already saved in the
                // helper.
                isConnectedFully = true;
                GeneralHelper.getInstance(MainActivity.this).setDeviceFirmwareVersion(mFirmwareVersion);
                ConnectionManager.getInstance().setConnectionState(4L);
                doBackgroundVersionCheck();
                break;
            case 0xFFC5:
                Logger.d("MainActivity", "recv C5");
                byte[] bMsgc5 = (byte[]) msg.obj;
                if (bMsgc5 == null) {
                    return;
                }

                StringBuilder sc5 = new StringBuilder(bMsgc5.length);
                for (byte temp : bMsgc5) {
                    sc5.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C5 문자열 : " + sc5);

                String data_c5 = new String(sc5);
                String[] c5results = data_c5.split(" ");

                StringBuffer sbc5 = new StringBuffer();
                // Skips the first four bytes and the last byte, and emits the rest in decimal with
                // no trailing comma. Example: 0A 0B 0C 0D 0A FF 3E gives "10,255". Five bytes or
                // fewer give an empty string.
                for (int i = 4; c5results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c5results[i]), 16);
                    sbc5.append(temp);
                    if ((c5results.length - 2) > i) {
                        sbc5.append(",");
                    }
                }

                // C5 starts a new buffer. The C7 and C9 replies append to it.
                mInteractiveData = sbc5.toString();

                // The chain continues only in states 1 and 2. With state 0 the C5 data is stored
                // and nothing more is requested.
                if (mC5state == 2 || mC5state == 1) {
                    setControlDataZeroC7();
                }

                break;
            case 0xFFC6:

                Logger.d("MainActivity", "recv C6");
                byte[] bMsgc6 = (byte[]) msg.obj;
                if (bMsgc6 == null) {
                    return;
                }

                StringBuilder sc6 = new StringBuilder(bMsgc6.length);
                for (byte temp : bMsgc6) {
                    sc6.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C6 문자열 : " + sc6);

                String data_c6 = new String(sc6);
                String[] c6results = data_c6.split(" ");

                StringBuffer sbc6 = new StringBuffer();
                for (int i = 4; c6results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c6results[i]), 16);
                    sbc6.append(temp);
                    if ((c6results.length - 2) > i) {
                        sbc6.append(",");
                    }
                }
                // C6 starts a new buffer for the C6 -> C8 -> CA chain.
                mInteractiveData = sbc6.toString();

                Logger.d("data_c6", mInteractiveData + "");

                // The request is made after the buffer is reset, so the C8 reply appends to this
                // data.
                getControlDataC8();

                break;
            case 0xFFC7:
                Logger.d("MainActivity", "recv C7");
                byte[] bMsgc7 = (byte[]) msg.obj;
                if (bMsgc7 == null) {
                    return;
                }

                StringBuilder sc7 = new StringBuilder(bMsgc7.length);
                for (byte temp : bMsgc7) {
                    sc7.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C7 문자열 : " + sc7);

                String data_c7 = new String(sc7);
                String[] c7results = data_c7.split(" ");

                StringBuffer sbc7 = new StringBuffer();
                for (int i = 4; c7results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c7results[i]), 16);
                    sbc7.append(temp);
                    if ((c7results.length - 2) > i) {
                        sbc7.append(",");
                    }
                }

                // A comma is inserted between the earlier replies and this one, so the result
                // stays one flat comma list.
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc7.toString();

                Logger.d("MainActivity", "data_c7" + bMsgc7);

                if (mC5state == 2 || mC5state == 1) {
                    setControlDataZeroC9();
                }

                break;
            case 0xFFC8:
                Logger.d("MainActivity", "recv C8");
                byte[] bMsgc8 = (byte[]) msg.obj;
                if (bMsgc8 == null) {
                    return;
                }

                StringBuilder sc8 = new StringBuilder(bMsgc8.length);
                for (byte temp : bMsgc8) {
                    sc8.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C8 문자열 : "+ sc8);

                String data_c8 = new String(sc8);
                String[] c8results = data_c8.split(" ");

                StringBuffer sbc8 = new StringBuffer();
                for (int i = 4; c8results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c8results[i]), 16);
                    sbc8.append(temp);
                    if ((c8results.length - 2) > i) {
                        sbc8.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc8.toString();
                Logger.d("MainActivity", "data_c8" + bMsgc8);

                // Continues the C6 chain. The CA reply completes the buffer and saves it.
                getControlDataCA();

                break;
            case 0xFFC9:
                Logger.d("MainActivity", "recv C9");
                byte[] bMsgc9 = (byte[]) msg.obj;
                if (bMsgc9 == null) {
                    return;
                }

                StringBuilder sc9 = new StringBuilder(bMsgc9.length);
                for (byte temp : bMsgc9) {
                    sc9.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > C9 문자열 : "+ sc9);

                String data_c9 = new String(sc9);
                String[] c9results = data_c9.split(" ");

                StringBuffer sbc9 = new StringBuffer();
                for (int i = 4; c9results.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(c9results[i]), 16);
                    sbc9.append(temp);
                    if ((c9results.length - 2) > i) {
                        sbc9.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbc9.toString();

                (findViewById(R.id.downloadView)).setVisibility(View.GONE);
                String c9result = c9results[0];

                // Stores a fresh concert-data object in the helper, replacing whatever it held
                // before.
                StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();
                GeneralHelper.getInstance(MainActivity.this).setConcertAllData(concertAllData);
                // State 1 and state 2 differ only in the message. Both call checkFinished once OK
                // is tapped, and neither dialog can be cancelled.
                if(mC5state == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_SUCCESS)).setCancelable(
                            false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    checkFinished();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                if(mC5state == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)).setCancelable(
                            false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    checkFinished();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                // Reset after the dialogs are built, so a later C5 or C7 reply does not continue
                // the chain unless the state is set again.
                mC5state = 0;
                break;
            // The braces keep helper and the other locals of this case in their own scope.
            case 0xFFCA: {
                (findViewById(R.id.downloadView)).setVisibility(View.GONE);
                byte[] bMsgca = (byte[]) msg.obj;
                if (bMsgca == null) {
                    return;
                }

                Logger.d("MainActivity", "연출번호 CA요청 성공: "+ bMsgca.toString());

                StringBuilder sca = new StringBuilder(bMsgca.length);
                for (byte temp : bMsgca) {
                    sca.append(String.format("%02X ", temp));
                }
                Logger.d("MainActivity", "Main > CA 문자열 : "+ sca);

                String data_ca = new String(sca);
                String[] caresults = data_ca.split(" ");

                StringBuffer sbca = new StringBuffer();
                for (int i = 4; caresults.length - 1 > i; i++) {
                    int temp = Integer.parseInt(String.valueOf(caresults[i]), 16);
                    sbca.append(temp);
                    if ((caresults.length - 2) > i) {
                        sbca.append(",");
                    }
                }

                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sbca.toString();

                GeneralHelper helper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData stadiumDatacaTry = helper.getConcertAllData();
                // Saves the full accumulated C6 + C8 + CA list as one string.
                helper.saveControlStringDeviceSetting(mInteractiveData);
                Logger.d("MainActivity", "ACTION_REQUEST_INTERACTIVE_DATA mInteractiveData = " + mInteractiveData);

                Logger.d("MainActivity", "ACTION_REQUEST_INTERACTIVE_DATA mConcertAllData.getControlData() = " + stadiumDatacaTry.getControlData());

                // Either path ends in checkActivation or checkSeatAndControlInfo. Nothing after
                // the switch runs, so return acts like break here.
                if (helper.getActivationCheck()) {
                    checkActivation();
                } else {
                    checkSeatAndControlInfo();
                }
            }
            return;

            default:
                sb.append("UNKNOWN MESSAGE: ").append(msg);
                break;
        }
    }

}
