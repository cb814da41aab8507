package com.brirafen.itzy.FirmwareUpdate;

import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.dialog;
import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.started;
import static com.brirafen.itzy.FirmwareUpdate.FirmwareRig.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;
import com.brirafen.itzy.host.ServerStandIn;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.qualcomm.libraries.vmupgrade.UpgradeError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The GAIA VM upgrade of the 1020 stick as the firmware dialogs start it: after the
 * connection and from the FAQ screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareV2UpdateActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void outdatedStickIsOfferedTheUpdateAndUpgradedOverGaia() throws Exception {
        LightStickStandIn stick = StickRig.install("1020");
        // Set before connecting, so the version reply is older than the server's 1.6.
        stick.setFirmwareVersion(1, 5);
        MainActivity main = FirmwareRig.connectedMain(screen);

        // battery, then version 1.5 against the server's 1.6: the update dialog
        stick.reply(FirmwareRig.battery(0x10));
        // The update dialog comes only after the stick's battery reply; battery(0x10) builds FF 16
        // 01 10 FF.
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_NEED, 1), DialogInterface.BUTTON_POSITIVE);
        // started drains the recorded activity starts until it finds the one for this class.
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        assertEquals("firmware_v2_1_6.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertEquals("firmware_v2_1_6.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("1.5", intent.getStringExtra("FIRMWARE_OLD_VER"));
        assertFalse(intent.getBooleanExtra("", true));

        // Robolectric only records the start, so the test builds the screen from that intent
        // itself.
        FirmwareV2UpdateActivity update = Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup().get();
        // The complete dialog appears only when the upgrade has ended; its positive button closes
        // the screen.
        tap(dialog(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE, 1), DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(served("firmwareV2/firmware_v2_1_6.bin"), stick.image());
        // The progress ring stands at 100 within 0.01.
        assertEquals(100f, ((CircularProgressBar) update.findViewById(R.id.update_progressview)).getProgress(), 0.01f);
        Map<String, String> post = statistics("/api/v1/statistics/firmware");
        assertEquals("1.5", post.get("firmware_oldversion"));
        assertEquals("1.6", post.get("firmware_newversion"));
        assertEquals("1", post.get("result"));
        // By the time the screen closes, its service has dropped the connection to the stick.
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, update.mService.getConnectionState());
        assertTrue(update.isFinishing());
    }

    @Test
    public void factoryReinitFromTheFaqLoadsTheFactoryImage() throws Exception {
        LightStickStandIn stick = StickRig.install("1020");
        MainActivity main = FirmwareRig.connectedMain(screen);
        stick.reply(FirmwareRig.battery(0x10));
        // Lets 1000 ms of looper clock pass after the battery reply before the FAQ flow starts.
        StickRig.idleFor(1000);

        FirmwareRig.reinitFromFaq(main);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        // The re-initialize flow chooses the factory image rather than the update file.
        assertEquals("factory_v2_1_0.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertTrue(intent.getBooleanExtra("", false));

        FirmwareV2UpdateActivity update = Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup().get();
        // Only waits for the complete dialog; the image and the post are checked without tapping
        // it.
        dialog(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE, 1);

        assertArrayEquals(served("factoryfirmwareV2/factory_v2_1_0.bin"), stick.image());
        // The factory reload posts to its own path, from 1.6 down to 1.0.
        Map<String, String> post = statistics("/api/v1/statistics/factoryFirmware");
        assertEquals("1.6", post.get("firmware_oldversion"));
        assertEquals("1.0", post.get("firmware_newversion"));
    }

    /** The band's factory image goes over its own GAIA service, once the phone has bonded with it. */
    @Test
    public void factoryReinitOfABandThatNeedsBondingLoadsTheBandImage() throws Exception {
        LightStickStandIn stick = StickRig.install("NORDIC");
        stick.needBonding();
        MainActivity main = FirmwareRig.connectedMain(screen);
        StickRig.idleFor(1000);

        FirmwareRig.reinitFromFaq(main);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        FirmwareV2UpdateActivity update = Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup().get();
        dialog(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE, 1);

        // The band's image comes from the factoryfirmwareBandV1 folder, not from the stick's
        // factory folder.
        assertArrayEquals(served("factoryfirmwareBandV1/factory_band_v1_1_0.bin"), stick.image());
    }

    /**
     * A firmware file the server does not have, then an upgrade that the GAIA layer ends with an
     * error: each time the failure alert lets the user leave, and the failed update is posted.
     */
    @Test
    public void failedDownloadOrUpgradeShowsTheFailure() throws Exception {
        // The main screen is started without connecting; the next two lines set by hand what a
        // connection would leave.
        FirmwareRig.startMain(screen);
        // as a 1020 stick's connection leaves them
        screen.prefs().setLastDevice(StickRig.ADDRESS);
        GeneralHelper.getInstance(screen.context).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1020;

        // The server does not have 9_9, so the download fails.
        ActivityController<FirmwareV2UpdateActivity> missing = open("firmware_v2_9_9.bin");
        tap(dialog(missing.get(), R.string.kSTRING_ALERT_FAIL_OTA_UPDATE, 1), DialogInterface.BUTTON_POSITIVE);
        assertTrue(missing.get().isFinishing());
        // The failed download alone already posts result "0".
        assertEquals("0", statistics("/api/v1/statistics/firmware").get("result"));
        // The first screen is ended through its lifecycle before the second one opens.
        missing.pause().stop().destroy();

        // served, but no stick answers: the upgrade waits until the error comes
        FirmwareV2UpdateActivity failing = open("firmware_v2_1_6.bin").get();
        // Waits until the download has finished, then injects the error straight into the screen's
        // service.
        FirmwareRig.until(() -> new File(failing.getFilesDir(), "firmware_v2_1_6.bin").exists());
        failing.mService.onUpgradeError(new UpgradeError(UpgradeError.DEVICE_ERROR, 0));
        // Count 2, because ShadowDialog still lists the first screen's failure alert with the same
        // message.
        tap(dialog(failing, R.string.kSTRING_ALERT_FAIL_OTA_UPDATE, 2), DialogInterface.BUTTON_POSITIVE);
        assertTrue(failing.isFinishing());
        // One failure post for each screen, two in all.
        FirmwareRig.until(() -> screen.server.posts().stream().filter(p -> "0".equals(p.params.get("result"))).count() == 2);
    }

    /** The update screen as the firmware dialog starts it for a file of the firmwareV2 folder. */
    private ActivityController<FirmwareV2UpdateActivity> open(String file) {
        // No launch flag extra here, unlike the intents the firmware dialogs start.
        Intent intent = new Intent(screen.context, FirmwareV2UpdateActivity.class);
        intent.putExtra("FIRMWARE_FILE_NAME", file);
        intent.putExtra("FIRMWARE_FILE_PATH", file);
        intent.putExtra("FIRMWARE_OLD_VER", "1.5");
        intent.putExtra("FIRMWARE_NEW_VER", "1.6");
        return Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup();
    }

    private static byte[] served(String download) throws Exception {
        return Files.readAllBytes(ServerStandIn.DATA.resolve("downloads").resolve(download));
    }

    private Map<String, String> statistics(String path) throws InterruptedException {
        FirmwareRig.until(() -> screen.server.posts().stream().anyMatch(p -> p.path.equals(path)));
        // The wait above ensures a matching post exists, so findFirst().get() finds one; the first
        // match is the one returned.
        return screen.server.posts().stream().filter(p -> p.path.equals(path)).findFirst().get().params;
    }
}
