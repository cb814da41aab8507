package com.brirafen.itzy.FirmwareUpdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.FAQ.FAQActivity;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Shared setup of the firmware tests: the main screen on the server stand-in, its settings
 * downloaded, with a light stick connected as ConnectActivity leaves it.
 */
public final class FirmwareRig {

    private FirmwareRig() {
    }

    /** Install the stick (StickRig.install) first. */
    public static MainActivity connectedMain(ScreenRule screen) throws InterruptedException {
        MainActivity main = startMain(screen);
        connect(screen, main);
        return main;
    }

    /** The main screen with the concert of the last start chosen again and its settings in. */
    public static MainActivity startMain(ScreenRule screen) throws InterruptedException {
        MainActivity main = screen.startMain().get();
        tap(dialog(main, R.string.kSTRING_SELECT_CONCERT_CONFIRM, 1), DialogInterface.BUTTON_POSITIVE);
        until(() -> screen.prefs().getFirmwareCheck() == 1);
        return main;
    }

    /** Connects the stick through the screen's service, as ConnectActivity does, and what it leaves behind. */
    public static void connect(ScreenRule screen, ModelActivity screenWithService) throws InterruptedException {
        screen.prefs().setLastDevice(StickRig.ADDRESS);
        GeneralHelper.getInstance(screen.context).batteryCheckType = GeneralHelper.BatteryCheckType.BatteryCheckType_Protocol;
        OtauBleService service = screenWithService.mService;
        service.connectToDevice(((BluetoothManager) screen.context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(StickRig.ADDRESS));
        until(() -> service.getConnectionState() == BluetoothProfile.STATE_CONNECTED);
        StickRig.idle();
    }

    /**
     * Runs the main looper in 20 ms steps of its clock, and lets real time pass for the HTTP
     * answers, until the condition holds (up to 10 s).
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in 10 s", System.currentTimeMillis() < end);
            StickRig.idleFor(20);
            Thread.sleep(5);
        }
    }

    /** A battery reply of the stick: FF 16 length level FF. */
    public static byte[] battery(int level) {
        return new byte[]{(byte) 0xFF, 0x16, 0x01, (byte) level, (byte) 0xFF};
    }

    /** Waits for the count-th dialog with that message (count from 1). */
    public static AlertDialog dialog(Context context, int message, int count) throws InterruptedException {
        return dialog(context.getString(message), count);
    }

    public static AlertDialog dialog(String text, int count) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        until(() -> {
            int seen = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
                        && ++seen == count) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        StickRig.idle();
    }

    /** FAQ screen (menu row 5) → "initialize", back to the main screen. */
    public static void initializeFromFaq(MainActivity main) throws InterruptedException {
        ScreenRule.tapMenuRow(main, 5);
        Intent faqIntent = started(main, FAQActivity.class.getName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
        faq.firmwareInitializeStart(null);
        shadowOf(main).receiveResult(faqIntent, shadowOf(faq).getResultCode(), shadowOf(faq).getResultIntent());
    }

    /** FAQ screen (menu row 5) → "initialize" → the main screen's re-init question → Yes. */
    public static void reinitFromFaq(MainActivity main) throws InterruptedException {
        initializeFromFaq(main);
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_INIT, 1), DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the screen has asked to start that activity class (or action), and gives the intent. */
    public static Intent started(Activity activity, String what) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (what.equals(intent.getAction())
                        || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static Intent started(Activity activity, Class<?> started) throws InterruptedException {
        return started(activity, started.getName());
    }
}
