package com.brirafen.itzy.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.DFU.DfuActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV1UpdateActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV2UpdateActivity;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Image.PacketTestActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;

/**
 * This is the main screen. Most view callbacks map one button to one mService request and return
 * early while isConnected is false.
 */
public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

    boolean isConnected = false;

    private String mFirmwareFileName;        //파일명
    private String mFirmwareFilePath;        //파일 path
    private String mFirmwareVersion;
    private String mServerVersion;

    private boolean mIsDoingAppVersionCheck;

    private int mRed;
    private int mGreen;
    private int mBlue;

    private int mSpeed;

    private String music1;
    private String music2;
    private String music3;

    Intent intent;

    /**
     * Holds the file name and path handed to showFirmwareUpdateDialog as a plain Object.
     */
    private class FirmwareInfo {
        private String name;
        private String path;
    }

    //------------------------------------------------------------------------------------
    //test
    //------------------------------------------------------------------------------------
    public void doPushToothBrush2(View view) {
        // Handlers with this guard do nothing while isConnected is false.
        if (isConnected == false) return;

        // This is the only tooth-brush request here that takes an argument.
        mService.requestToothBrush2(5);
    }

    public void doPushToothBrush3(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush3();
    }

    public void doPushToothBrush4(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush4();
    }

    public void doPushToothBrush5(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush5();
    }

    public void doPushToothBrush6(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush6();
    }

    public void doPushToothBrush7(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush7();
    }

    public void doPushToothBrush8(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush8();
    }

    public void doPushToothBrush9(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush9();
    }

    public void doPushToothBrush10(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush10();
    }

    public void doPushToothBrush11(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush11();
    }

    public void doPushToothBrush12(View view) {
        if (isConnected == false) return;

        mService.requestToothBrush12();
    }

    public void doPushMusic1(View view) {
        if (isConnected == false) return;

        // isConnected is checked only once, before E7. After that, the remaining eight calls run
        // on their schedule whatever the connection state becomes.
        mService.requestE7(music1, 0x32);

        // new Handler() binds to the looper of the thread that creates it, so the chain is started
        // inside runOnUiThread to make each delayed step run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each step posts the next one only when it runs, so the calls always go out in
                // this fixed order, 500 ms apart: E7 at 0, E8 at 500 ms, E9 at 1000, EA at 1500,
                // EB at 2000, EC at 2500, ED at 3000, EE at 3500 and EF at 4000 ms. Posting all
                // steps at once or changing one delay shifts every later call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music1, 0x32);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music1, 0x32);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music1, 0x32);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music1, 0x32);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music1, 0x32);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music1, 0x32);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music1, 0x32);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    public void doPushMusic2(View view) {
        if (isConnected == false) return;

        // This is the same chain as doPushMusic1, with music2 and 0x28 passed to every step from
        // E7 through EE. EF takes no arguments.
        mService.requestE7(music2, 0x28);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music2, 0x28);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music2, 0x28);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music2, 0x28);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music2, 0x28);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music2, 0x28);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music2, 0x28);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music2, 0x28);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    public void doPushMusic3(View view) {
        if (isConnected == false) return;

        // This is the same chain as doPushMusic1, with music3 and 0x19 passed to every step from
        // E7 through EE.
        mService.requestE7(music3, 0x19);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestE8(music3, 0x19);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mService.requestE9(music3, 0x19);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestEA(music3, 0x19);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestEB(music3, 0x19);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mService.requestEC(music3, 0x19);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mService.requestED(music3, 0x19);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mService.requestEE(music3, 0x19);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mService.requestEF();
                                                                            }
                                                                        }, 500);
                                                                    }
                                                                }, 500);
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }

    /**
     * Sends EF on its own, without the E7 to EE steps the music presets send first.
     */
    public void doPlayMusic(View view) {
        if (isConnected == false) return;

        mService.requestEF();
    }

    /**
     * The group name is compared ignoring case, and any group not listed falls through to white
     * (255, 255, 255). Every branch sets the colour first and then brightness 10. This handler
     * sends without checking isConnected.
     */
    public void onClickLedOn(View view) {
        String groupName = GeneralHelper.getInstance(this).getKPOPGroupName();

        if (groupName.equalsIgnoreCase("ikon") == true) {
            mService.requestRGBNew(255, 0, 0);
            mService.requestBrightnessNew(10);
        } else if (groupName.equalsIgnoreCase("twice") == true) {
            mService.requestTwiceColor();
            mService.requestBrightnessNew(10);
        } else if (groupName.equalsIgnoreCase("god") == true) {
            mService.requestRGBNew(0, 255, 255);
            mService.requestBrightnessNew(10);
        } else {
            mService.requestRGBNew(255, 255, 255);
            mService.requestBrightnessNew(10);
        }
    }

    /**
     * Sends the LED-off request without checking isConnected, unlike doLedOff.
     */
    public void onClickLedOff(View view) {
        mService.requestLedOffNew();
    }

    /**
     * The effect buttons in this group use mSpeed and send without checking isConnected.
     */
    public void onClickParty(View view) {
        mService.requestPartyNew(mSpeed);
    }

    public void onClickTherapy(View view) {
        mService.requestTherapyNew(mSpeed);
    }

    public void onClickCandle(View view) {
        mService.requestCandleNew(mSpeed);
    }

    public void onClickTwoColor(View view) {
        mService.requestTwoColorNew(mSpeed);
    }

    public void onClickRainbow(View view) {
        mService.requestRainbowNew(mSpeed);
    }

    public void onClickRotation(View view) {

        // Only "twice", "zb1" and "DAY6" (in any case) send anything. Every other group makes this
        // handler do nothing. "twice" and "zb1" send the same two commands.
        if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("twice")) {

            // The colour is sent before the rotation request, in both the "twice" and "zb1"
            // branches.
            mService.requestTwiceColor();

            mService.requestRotationNew(2, 5);
        }else if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("zb1")){

            mService.requestTwiceColor();

            mService.requestRotationNew(2 , 5);
        }else if(GeneralHelper.getInstance(null).getKPOPGroupName().equalsIgnoreCase("DAY6")){

            // For DAY6 a single request is sent, without setting a colour first.
            mService.requestDay6Rotation(5, 5, 2);
        }
    }

    /**
     * Opens the packet test screen whatever the connection state.
     */
    public void onClickPacket(View view) {
        Log.e("MainActivity", "cmd > 패킷을 보내보자");
        Intent intent = new Intent(this, PacketTestActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the current mRed, mGreen, mBlue and mSpeed field values as they stand at the moment of
     * the click.
     */
    public void onClickRGBSM1(View view) {
        if (isConnected == false) return;

        mService.requestE1(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM2(View view) {
        if (isConnected == false) return;

        mService.requestE2(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM3(View view) {
        if (isConnected == false) return;

        mService.requestE3(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBSM4(View view) {
        if (isConnected == false) return;

        mService.requestE4(mRed, mGreen, mBlue, mSpeed);
    }

    public void onClickRGBON(View view) {
        if (isConnected == false) return;

        mService.requestE6(mRed, mGreen, mBlue, mSpeed);
    }

    public void doLedOff(View view) {
        if (isConnected == false) return;

        mService.requestLedOffNew();
    }

    public void doLedOn(View view) {
        if (isConnected == false) return;

        mService.requestLedOnNew();
    }

    public void doParty(View view) {
        if (isConnected == false) return;

        mService.requestPartyNew(mSpeed);
    }

    /**
     * This takes the speed from the caller instead of mSpeed, unlike doParty(View). The same split
     * applies to the other do*New methods.
     */
    public void doPartyNew(int speed) {
        if (isConnected == false) return;

        mService.requestPartyNew(speed);
    }

    public void doTherapy(View view) {
        if (isConnected == false) return;

        mService.requestTherapyNew(mSpeed);
    }

    public void doTherapyNew(int speed) {
        if (isConnected == false) return;

        mService.requestTherapyNew(speed);
    }

    public void doTwoColor(View view) {
        if (isConnected == false) return;

        mService.requestTwoColorNew(mSpeed);
    }

    public void doTwoColorNew(int speed) {
        if (isConnected == false) return;

        mService.requestTwoColorNew(speed);
    }

    public void doCandle(View view) {
        if (isConnected == false) return;

        mService.requestCandleNew(mSpeed);
    }

    public void doCandleNew(int speed) {
        if (isConnected == false) return;

        mService.requestCandleNew(speed);
    }

    public void doRainbow(View view) {
        if (isConnected == false) return;

        mService.requestRainbowNew(mSpeed);
    }

    public void doRainbowNew(int speed) {
        if (isConnected == false) return;

        mService.requestRainbowNew(speed);
    }

    public void doRainbow1(View view) {
        if (isConnected == false) return;

        mService.requestRainbow1();
    }

    public void doRainbow2(View view) {
        if (isConnected == false) return;

        mService.requestRainbow2();
    }

    /**
     * Only the three colour fields are sent here, without mSpeed.
     */
    public void doRGB(View view) {
        if (isConnected == false) return;

        mService.requestRGB(mRed, mGreen, mBlue);
    }

    /**
     * The version-check flag is cleared before the BLE service is registered and the main UI is
     * refreshed. The "No" button of the app update dialog leads here.
     */
    private void prcessRegistBLEandRefreshUI() {

        mIsDoingAppVersionCheck = false;

        registBLEService();

        refreshMainUI();
    }

    private void refreshMainUI() {

        updateLeftListView();
        downloadMainImage();
        downloadMemberSkinMetaData();
        refreshSkin();
    }

    private void goMarket() {
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        goMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(goMarket);
    }

    /**
     * setCancelable(false) leaves the two buttons as the only way to close the dialog. Confirm
     * goes to the store and never calls prcessRegistBLEandRefreshUI. Only "No" carries on to BLE
     * registration and the UI refresh.
     */
    private void showAppUpdateDialog() {
        // 다이얼로그 (업데이트)
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.kSTRING_ALERT_APP_UPDATE))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_APP_UPDATE_CONFIRM),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 마켓으로 이동
                                goMarket();
                            }
                        })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prcessRegistBLEandRefreshUI();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The object must be a FirmwareInfo, or the cast throws ClassCastException. Name and path are
     * stored in the fields and also copied into final locals so the listeners below can capture
     * them. After the user confirms, connectedModelName picks the route: 1010 opens
     * FirmwareV1UpdateActivity, 1020 opens FirmwareV2UpdateActivity, and NORDIC shows a second
     * prompt before DFU. Any other model does nothing.
     */
    private void showFirmwareUpdateDialog(Object object) {

        FirmwareInfo temp = (FirmwareInfo) object;

        final String name = temp.name;
        final String path = temp.path;

        mFirmwareFileName = temp.name;
        mFirmwareFilePath = temp.path;

        Logger.d("MainActivity", "call showFirmwareUpdateDialog1");

        // No update activity starts and no command is sent until the user confirms this dialog.
        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Logger.d("MainActivity", "call showFirmwareUpdateDialog2");

                // 1010 펌웨어 업데이트
                if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010) {

                    Intent intent = new Intent(MainActivity.this, FirmwareV1UpdateActivity.class);
                    intent.putExtra("FIRMWARE_FILE_NAME", name);
                    intent.putExtra("FIRMWARE_FILE_PATH", path);
                    intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                    intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                    intent.putExtra("", false);
                    startActivity(intent);

                }

                // 1020 펌웨어 업데이트
                else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020) {

                    Intent intent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                    intent.putExtra("FIRMWARE_FILE_NAME", name);
                    intent.putExtra("FIRMWARE_FILE_PATH", path);
                    intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                    intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                    intent.putExtra("", false);
                    startActivity(intent);
                }

                // LIGHT_STICK 펌웨어 업데이트
                else if (GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC) {

                    // For the Nordic model, the switch to DFU mode is sent only from this second
                    // alert's button, after the user has been told to press the device button.
                    showAlertView(getString(R.string.kSTRING_ALERT_FIRMWARE_PRESS_BUTTON), getString(R.string.kSTRING_ALERT_FIRMWARE_IF_NOT_PRESS_BUTTON), MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The address is read before the DFU switch command is sent. This
                            // earlier value is the one passed as EXTRA_DEVICE_ADDRESS.
                            final String address = mService.getDevice().getAddress();

                            mService.requestChangeDfuMode("@dfu");

                            // give the device time to switch to DFU mode before starting the update
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // This intent is built only after the delay, so
                                            // mService.getDevice() is read again at that point,
                                            // while the address was taken before the switch.
                                            Intent intent = new Intent(MainActivity.this, DfuActivity.class);
                                            intent.putExtra("device", mService.getDevice());
                                            intent.putExtra("EXTRA_DEVICE_ADDRESS", address);
                                            intent.putExtra("EXTRA_DEVICE_NAME", name);
                                            intent.putExtra("EXTRA_FILE_TYPE", 0);
                                            intent.putExtra("EXTRA_FILE_PATH", path);
                                            if (getIntent().hasExtra("EXTRA_INIT_FILE_PATH"))
                                                intent.putExtra("EXTRA_INIT_FILE_PATH", path);
                                            intent.putExtra("EXTRA_KEEP_BOND", false);
                                            intent.putExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);

                                            intent.putExtra("FIRMWARE_FILE_NAME", name);
                                            intent.putExtra("FIRMWARE_FILE_PATH", path);
                                            intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                                            intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                                            intent.putExtra("", false);
                                            startActivity(intent);
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    });


                }
            }
        });
    }


}
