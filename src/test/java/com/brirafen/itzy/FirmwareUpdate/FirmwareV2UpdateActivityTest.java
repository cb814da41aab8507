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
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;
import com.brirafen.itzy.host.ServerStandIn;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Map;

/**
 * The GAIA VM upgrade of the 1020 stick (JOBS 2.K) as the firmware dialogs start it: after the
 * connection (A4/A8) and from the FAQ screen (A9).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareV2UpdateActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void outdatedStickIsOfferedTheUpdateAndUpgradedOverGaia() throws Exception {
        LightStickStandIn stick = StickRig.install("1020");
        stick.setFirmwareVersion(1, 5);
        MainActivity main = FirmwareRig.connectedMain(screen);

        // battery, then version 1.5 against the server's 1.6: the update dialog
        stick.reply(FirmwareRig.battery(0x10));
        tap(dialog(main, R.string.kSTRING_ALERT_FIRMWARE_NEED, 1), DialogInterface.BUTTON_POSITIVE);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        assertEquals("firmware_v2_1_6.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertEquals("firmware_v2_1_6.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("1.5", intent.getStringExtra("FIRMWARE_OLD_VER"));
        assertFalse(intent.getBooleanExtra("", true));

        FirmwareV2UpdateActivity update = Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup().get();
        tap(dialog(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE, 1), DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(served("firmwareV2/firmware_v2_1_6.bin"), stick.image());
        assertEquals(100f, ((CircularProgressBar) update.findViewById(R.id.update_progressview)).getProgress(), 0.01f);
        Map<String, String> post = statistics("/api/v1/statistics/firmware");
        assertEquals("1.5", post.get("firmware_oldversion"));
        assertEquals("1.6", post.get("firmware_newversion"));
        assertEquals("1", post.get("result"));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, update.mService.getConnectionState());
        assertTrue(update.isFinishing());
    }

    @Test
    public void factoryReinitFromTheFaqLoadsTheFactoryImage() throws Exception {
        LightStickStandIn stick = StickRig.install("1020");
        MainActivity main = FirmwareRig.connectedMain(screen);
        stick.reply(FirmwareRig.battery(0x10));
        StickRig.idleFor(1000);

        FirmwareRig.reinitFromFaq(main);
        Intent intent = started(main, FirmwareV2UpdateActivity.class);
        assertEquals("factory_v2_1_0.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertTrue(intent.getBooleanExtra("", false));

        FirmwareV2UpdateActivity update = Robolectric.buildActivity(FirmwareV2UpdateActivity.class, intent).setup().get();
        dialog(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE, 1);

        assertArrayEquals(served("factoryfirmwareV2/factory_v2_1_0.bin"), stick.image());
        Map<String, String> post = statistics("/api/v1/statistics/factoryFirmware");
        assertEquals("1.6", post.get("firmware_oldversion"));
        assertEquals("1.0", post.get("firmware_newversion"));
    }

    private static byte[] served(String download) throws Exception {
        return Files.readAllBytes(ServerStandIn.DATA.resolve("downloads").resolve(download));
    }

    private Map<String, String> statistics(String path) throws InterruptedException {
        FirmwareRig.until(() -> screen.server.posts().stream().anyMatch(p -> p.path.equals(path)));
        return screen.server.posts().stream().filter(p -> p.path.equals(path)).findFirst().get().params;
    }
}
