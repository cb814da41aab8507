/*
 * Drives ConnectActivity against LightStickStandIn, a simulated stick whose written packets the
 * tests read and to which they send replies. It covers pairing by colour, a wrong colour, ending,
 * reconnecting with stored pins, link loss, connection timeout and a group setting without search
 * names. Most tests install a stick, open the screen, and wait with StickRig.idle, idleFor or
 * until before they check connect_state, the packets written or the latest alert. toColourCheck
 * brings a fresh stick up to the colour check, from where four tests go on.
 */
package com.brirafen.itzy.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.view.View;

import com.brirafen.itzy.Connect.ConnectActivity.Connect_State;
import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.Helper.BlueToothHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;
import com.brirafen.itzy.host.ServerStandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    /**
     * Expected among the stick's writes once the pins 42 (0x2A) and 7 are in place, both after
     * pairing and on reconnect.
     */
    private static final byte[] PIN_CONFIRM = {(byte) 0xFF, (byte) 0xAD, 0x03, 0x02, 0x2A, 0x07, (byte) 0xFF};
    /**
     * Must not be written on a reconnect whose seat matches the stored pins.
     */
    private static final byte[] PAUSE_RF = {(byte) 0xFF, 0x1A, 0x0A, (byte) 0xFF};

    /**
     * Supplies screen.context and screen.prefs, which hold the stored group name and last device.
     */
    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void scansPairsWithTheColourAndPinAndReturnsTheDevice() {
        // A 1020 stick, whose service asks for the battery first, so toColourCheck answers that
        // before the version request.
        LightStickStandIn stick = StickRig.install("1020");
        ConnectActivity activity = StickRig.openConnect(null);
        toColourCheck(activity, stick);

        // Tapping the tile of the lit colour and confirming moves the screen to ConnectingSyncLv3.
        tapShownColour(activity);
        activity.findViewById(R.id.color_choise_btn).performClick();
        StickRig.idle();
        assertEquals(Connect_State.ConnectingSyncLv3, activity.connect_state);
        // the stick's answer to the (empty) register command: result 1, flag 1, pins 42 and 7
        stick.reply(new byte[]{(byte) 0xFF, (byte) 0xAD, 0x04, 0x01, 0x01, 0x2A, 0x07, (byte) 0xFF});
        StickRig.until(() -> activity.connect_state == Connect_State.Connected);
        assertTrue(contains(stick, PIN_CONFIRM));
        // the battery asked on Connected leads to no second version request
        stick.reply(FirmwareRig.battery(0x10));
        StickRig.idle();
        // Only one FF 18 (byte 1 = 0x18) may be among all the writes: the one sent during
        // toColourCheck.
        assertEquals(1, stick.written().stream().filter(p -> p.length > 1 && p[1] == 0x18).count());

        // Done returns RESULT_OK, finishes the screen and stores the stick's address as the last
        // device.
        activity.findViewById(R.id.connect_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(StickRig.ADDRESS, screen.prefs().getLastDevice());
    }

    @Test
    public void wrongColourDisconnectsAfterTheAlert() {
        LightStickStandIn stick = StickRig.install("NORDIC");
        ConnectActivity activity = StickRig.openConnect(null);
        toColourCheck(activity, stick);

        // Taps the tile after index mRandomColorNum, wrapping at three (2 gives tile 0), which the
        // test takes as the wrong colour.
        activity.findViewById(tileIds()[(activity.mRandomColorNum + 1) % 3]).performClick();
        activity.findViewById(R.id.color_choise_btn).performClick();
        StickRig.idle();
        // Confirming the alert lets the screen drop the link and go back to Ready.
        assertAlert(R.string.kSTRING_WRONG_COLOR_SELECT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StickRig.idle();

        assertEquals(BluetoothProfile.STATE_DISCONNECTED, activity.mService.getConnectionState());
        assertEquals(Connect_State.Ready, activity.connect_state);
    }

    @Test
    public void endButtonTurnsTheStickOffThenDisconnects() {
        LightStickStandIn stick = StickRig.install("NORDIC");
        ConnectActivity activity = StickRig.openConnect(null);
        toColourCheck(activity, stick);
        // Counts the writes so far: the end button must add exactly two before the link drops, and
        // show no alert.
        int written = stick.written().size();

        activity.findViewById(R.id.color_choise_end_btn).performClick();
        StickRig.until(() -> activity.mService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED);

        assertEquals(written + 2, stick.written().size());
        assertEquals(Connect_State.Ready, activity.connect_state);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** As MainActivity.connectLastDevice opens it: straight to the stored stick, pins checked. */
    @Test
    public void reconnectWithStoredPinsSkipsTheColourCheck() {
        LightStickStandIn stick = StickRig.install("NORDIC");
        // The stick and the stored preferences share pins 42 and 7, and opening with the address
        // skips the scan.
        stick.setPins(42, 7);
        GeneralHelper.getInstance(screen.context).setPin1(42);
        GeneralHelper.getInstance(screen.context).setPin2(7);
        ConnectActivity activity = StickRig.openConnect(StickRig.ADDRESS);
        // The band's service asks FF 18 itself, and the app then asks for the version and seat,
        // which makes two writes.
        StickRig.until(() -> stick.written().size() >= 2);

        // Seat 0x2A 0x07 equals the stored pins 42 and 7, so Connected follows without a colour
        // check.
        stick.reply(versionAndSeat(0x2A, 0x07));
        StickRig.until(() -> activity.connect_state == Connect_State.Connected);

        assertTrue(contains(stick, PIN_CONFIRM));
        assertFalse(contains(stick, PAUSE_RF));
    }

    @Test
    public void linkLostDuringPairingShowsTheFailure() {
        LightStickStandIn stick = StickRig.install("NORDIC");
        ConnectActivity activity = StickRig.openConnect(null);
        toColourCheck(activity, stick);

        // Drops the link from the stick's side while the screen waits at the colour check.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StickRig.ADDRESS))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        StickRig.idle();

        assertAlert(R.string.kSTRING_ALERT_CONNECT_FAILED).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StickRig.idle();
        assertEquals(Connect_State.Ready, activity.connect_state);
    }

    /** The stored stick is off: nothing answers the connection until its timeout fires. */
    @Test
    public void connectionTimeoutReportsTheFailure() {
        StickRig.prepare();
        // No stick is installed, so the connection stays in Connecting.
        ConnectActivity activity = StickRig.openConnect("C0:FF:EE:00:00:99");
        assertEquals(Connect_State.Connecting, activity.connect_state);

        // what the connection timer does after 15 s; cancelled so that it does not fire later
        TimerTask timeout = ReflectionHelpers.getStaticField(ConnectActivity.class, "connectionTimeoutTask");
        // TimerTask.cancel only affects scheduling, so the direct run below still executes the
        // task body.
        timeout.cancel();
        timeout.run();
        StickRig.idle();

        assertAlert(R.string.kSTRING_COMMON_DEVICE_ERROR);
        assertEquals(Connect_State.Failed, activity.connect_state);
    }

    /** The stored group's server setting lists no search names: the screen opens all the same. */
    @Test
    public void opensWhenTheGroupSettingHasNoSearchNames() throws Exception {
        StickRig.prepare();
        screen.prefs().setKPOPGroupName("ITZY");
        JSONObject setting = new JSONObject(new String(
                Files.readAllBytes(ServerStandIn.DATA.resolve("server_setting.json")), StandardCharsets.UTF_8));
        // The first group in the server setting loses its search_name array before the setting is
        // loaded.
        setting.getJSONArray("kpop_groups").getJSONObject(0).remove("search_name");
        ServerSettingParser.getInstance().setServerSetting(setting.toString());

        StickRig.openConnect(null);

        // An empty list of search names is expected, and no failure.
        assertTrue(BlueToothHelper.getInstance().searchNames.isEmpty());
    }

    /**
     * Scans, connects and answers the version and seat request of a fresh stick (seat FF FF). The
     * band's service asks FF 18 itself; a 1010/1020 stick's service asks the battery (an empty
     * packet), and the app asks FF 18 after its answer.
     */
    private static void toColourCheck(ConnectActivity activity, LightStickStandIn stick) {
        // idleFor gives the scan 5 s before the test waits for a write from the connected stick.
        activity.findViewById(R.id.connect_start_button).performClick();
        StickRig.idleFor(5000);
        StickRig.until(() -> !stick.written().isEmpty());
        // An empty first write is the battery request of a 1010/1020 stick, so battery is 1;
        // otherwise the band's FF 18 came first and battery is 0.
        final int battery = stick.written().get(0).length == 0 ? 1 : 0;
        if (battery == 1) {
            stick.reply(FirmwareRig.battery(0x10));
        }
        // FF 18, then the (empty) version and seat request after its answer
        StickRig.until(() -> stick.written().size() >= battery + 2);
        // Seat FF FF marks a fresh stick, which leads to the colour check.
        stick.reply(versionAndSeat(0xFF, 0xFF));
        StickRig.until(() -> activity.connect_state == Connect_State.ConnectingSyncLv2);
    }

    /** FF 21 reply: version 1.2 at bytes 3-4, the seat (pins) at bytes 10-11. */
    private static byte[] versionAndSeat(int seat1, int seat2) {
        return new byte[]{(byte) 0xFF, 0x21, 0x09, 0x01, 0x02, 0, 0, 0, 0, 0, (byte) seat1, (byte) seat2, (byte) 0xFF};
    }

    private static int[] tileIds() {
        return new int[]{R.id.color_view1, R.id.color_view2, R.id.color_view3};
    }

    /**
     * Taps the tile showing the colour the app asked the stick to light: the screen colour paired
     * with the value it sent (RoundCornerView keeps its colour in a field).
     */
    private static void tapShownColour(ConnectActivity activity) {
        // colorArray holds pairs: for value v taken from mRandomList at mRandomColorNum, index
        // v*2+1 holds its screen colour, so v = 2 reads colorArray[5].
        int shown = activity.colorArray[activity.mRandomList.get(activity.mRandomColorNum) * 2 + 1];
        for (int id : tileIds()) {
            View tile = activity.findViewById(id);
            // Every tile whose colour matches is clicked, so two tiles of the same colour would
            // both be tapped.
            if ((int) ReflectionHelpers.getField(tile, "mBackgroundColor") == shown) {
                tile.performClick();
            }
        }
    }

    private static boolean contains(LightStickStandIn stick, byte[] packet) {
        // Arrays.equals compares the bytes; a plain contains check on the list would compare array
        // references.
        return stick.written().stream().anyMatch(p -> Arrays.equals(p, packet));
    }

    private AlertDialog assertAlert(int message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert", alert);
        // The shown message is compared as text with the resource string resolved in the test
        // context.
        assertEquals(screen.context.getString(message), shadowOf(alert).getMessage().toString());
        return alert;
    }
}
