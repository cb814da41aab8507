package com.brirafen.itzy.Main;

import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.battery;
import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.dialog;
import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.started;
import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.Connect.ConnectActivity;
import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.DFU.DfuActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV1UpdateActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV2UpdateActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;
import com.brirafen.itzy.host.ServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The main screen's side of the firmware update: which update screen each model
 * gets, and with what.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFirmwareTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own
     * ScreenRule; its preferences are reached through screen.prefs().
     */
    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void menuFirmwareRowSendsTheBandToDfu() throws Exception {
        LightStickStandIn stick = StickRig.install("NORDIC");
        // Firmware 1.1 on the stick: the offered update goes to 1.2, and both numbers come back as
        // the FIRMWARE_OLD_VER and FIRMWARE_NEW_VER extras below, with a file name that carries
        // the new version.
        stick.setFirmwareVersion(1, 1);
        MainActivity main = FirmwareRig.connectedMain(screen);
        // the connection has offered the update once already
        dialog(main, R.string.kSTRING_ALERT_FIRMWARE_NEED, 1);

        // Row 4 starts the firmware flow, which waits on the battery reply sent next.
        ScreenRule.tapMenuRow(main, 4);
        // 0x10 is a battery level the flow accepts without the low-battery warning that 0x02
        // raises in the next test.
        stick.reply(battery(0x10));
        // The update offer is now on its second showing, after the one the connection raised;
        // accepting it leads to the press-the-button alert, whose confirmation starts DFU.
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_NEED, 2), DialogInterface.BUTTON_POSITIVE);
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_IF_NOT_PRESS_BUTTON, 1), DialogInterface.BUTTON_POSITIVE);

        Intent intent = started(main, DfuActivity.class);
        List<byte[]> written = stick.written();
        // The last bytes written to the stick before DfuActivity starts are the ASCII command
        // @dfu.
        assertArrayEquals("@dfu".getBytes(StandardCharsets.US_ASCII), written.get(written.size() - 1));
        assertEquals(StickRig.ADDRESS, intent.getStringExtra("EXTRA_DEVICE_ADDRESS"));
        // The address reaches the DFU screen twice: as a string and inside the BluetoothDevice
        // parcelable.
        assertEquals(StickRig.ADDRESS, ((BluetoothDevice) intent.getParcelableExtra("device")).getAddress());
        assertEquals("firmware_band_v1_1_2.zip", intent.getStringExtra("EXTRA_DEVICE_NAME"));
        assertEquals("firmware_band_v1_1_2.zip", intent.getStringExtra("EXTRA_FILE_PATH"));
        assertEquals("firmware_band_v1_1_2.zip", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("1.1", intent.getStringExtra("FIRMWARE_OLD_VER"));
        assertEquals("1.2", intent.getStringExtra("FIRMWARE_NEW_VER"));
        // Each default argument is the opposite of the expected value, so a missing extra fails
        // the check instead of passing by accident.
        assertFalse(intent.getBooleanExtra("EXTRA_KEEP_BOND", true));
        assertTrue(intent.getBooleanExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", false));
    }

    @Test
    public void menuFirmwareRowWarnsOnLowBatteryAndEndsWithAnAlertWhenNoUpdateIsDue() throws Exception {
        LightStickStandIn stick = StickRig.install("NORDIC");
        MainActivity main = FirmwareRig.connectedMain(screen);

        ScreenRule.tapMenuRow(main, 4);
        // 0x02 triggers the battery warning; once it is accepted the flow goes on, and with no
        // version set on this stick the check ends in the up-to-date alert.
        stick.reply(battery(0x02));
        tap(dialog(main, R.string.kSTRING_ALERT_BATTERY_WARNING, 1), DialogInterface.BUTTON_POSITIVE);
        dialog(main, R.string.kSTRING_ALERT_FIRMWARE_RECENT, 1);

        // the server out of reach
        ServerStandIn gone = ServerStandIn.start(0);
        // Stopping the server at once leaves a base URL that no longer answers, so the next check
        // fails with the network alert.
        gone.stop();
        screen.prefs().setMainServerUrl(gone.baseUrl());
        ScreenRule.tapMenuRow(main, 4);
        stick.reply(battery(0x10));
        dialog(main, R.string.kSTRING_ALERT_FAILED_NETWORK, 1);

        // no test area from the server: refused before any version check
        screen.prefs().setTestAreaNumber(0);
        ScreenRule.tapMenuRow(main, 4);
        stick.reply(battery(0x10));
        // The refusal is the concert-info failure text with (5) appended, so the whole string is
        // compared rather than a resource id.
        dialog(main.getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(5)", 1);
    }

    @Test
    public void the1010GetsTheV1ScreenForUpdateAndFactoryReinit() throws Exception {
        // Model 1010 at version 1.2: the offer targets 1.3 and opens the V1 screen, with
        // firmware_v1_1_3.bin carrying that version.
        LightStickStandIn stick = StickRig.install("1010");
        stick.setFirmwareVersion(1, 2);
        MainActivity main = FirmwareRig.connectedMain(screen);
        // Here the battery reply comes straight after connecting, with no menu tap, and the update
        // alert is on its first showing.
        stick.reply(battery(0x10));

        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_NEED, 1), DialogInterface.BUTTON_POSITIVE);
        Intent update = started(main, FirmwareV1UpdateActivity.class);
        assertEquals("firmware_v1_1_3.bin", update.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("1.2", update.getStringExtra("FIRMWARE_OLD_VER"));
        assertEquals("1.3", update.getStringExtra("FIRMWARE_NEW_VER"));
        // FACTORY_FIRMWARE_INITIALIZING is false for a normal update and true for the reinit
        // below.
        assertFalse(update.getBooleanExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, true));

        // Reinit from the FAQ reuses the V1 screen for this model, but with the factory file at
        // version 1.0.
        FirmwareRig.reinitFromFaq(main);
        Intent reinit = started(main, FirmwareV1UpdateActivity.class);
        assertEquals("factory_v1_1_0.bin", reinit.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("1.0", reinit.getStringExtra("FIRMWARE_NEW_VER"));
        assertTrue(reinit.getBooleanExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false));
    }

    @Test
    public void bandFactoryReinitGoesToTheV2Screen() throws Exception {
        // For the NORDIC band, reinit opens the V2 screen with the band's factory file instead of
        // DfuActivity.
        StickRig.install("NORDIC");
        MainActivity main = FirmwareRig.connectedMain(screen);

        FirmwareRig.reinitFromFaq(main);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        assertEquals("factory_band_v1_1_0.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertTrue(intent.getBooleanExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false));
    }

    @Test
    public void factoryReinitAskedWhileDisconnectedRunsOnceTheStickIsConnected() throws Exception {
        StickRig.install("1020");
        // startMain leaves the stick unconnected, so the reinit request has to wait for a
        // connection.
        MainActivity main = FirmwareRig.startMain(screen);
        FirmwareRig.initializeFromFaq(main);

        // Bluetooth on, then the connect screen, which carries the request
        shadowOf(main).receiveResult(started(main, BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        // The connect screen's intent is kept so its result can be handed back to main as the
        // answer to that request.
        Intent connectIntent = started(main, ConnectActivity.class);
        ShadowChoreographer.setPostFrameCallbackDelay(16); // its progress ring redraws itself (StickRig)
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, connectIntent).setup().get();
        FirmwareRig.connect(screen, connect);
        // doDone sets the connect screen's result; receiveResult passes its code and intent to
        // main as Android would on return.
        connect.doDone(null);
        shadowOf(main).receiveResult(connectIntent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());

        // Only after the connection does the pending request show as the init alert; confirming it
        // opens the V2 screen with the 1020's factory_v2_1_0.bin.
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_INIT, 1), DialogInterface.BUTTON_POSITIVE);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        assertEquals("factory_v2_1_0.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertTrue(intent.getBooleanExtra(FirmwareV2UpdateActivity.FACTORY_FIRMWARE_INITIALIZING, false));
    }
}
