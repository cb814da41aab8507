package com.brirafen.itzy.DFU;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.ServerStandIn;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The band's firmware update (NORDIC): DfuActivity downloads the served package and starts the
 * DFU library's service, which connects to the stand-in, finds no DFU service there and reports
 * its error to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {

    /**
     * One name serves as the path on the server, as the saved file's name and as the displayed
     * device name; the served copy lies under downloads/firmwareBandV1.
     */
    private static final String FIRMWARE = "firmware_band_v1_1_2.zip";

    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void downloadsTheBandFirmwareAndShowsTheDfuLibrarysError() throws Exception {
        Application app = (Application) screen.context;
        StickRig.install("NORDIC");
        // what MainActivity holds with the band connected
        GeneralHelper prefs = GeneralHelper.getInstance(app);
        prefs.setMainServerUrl(screen.server.baseUrl());
        prefs.setKPOPGroupName("ITZY");
        prefs.connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC;
        ServerSettingParser.getInstance().setServerSetting(new String(
                Files.readAllBytes(ServerStandIn.DATA.resolve("server_setting.json")), StandardCharsets.UTF_8));
        APIClient.setContext(screen.context);

        // as MainActivity.showFirmwareUpdateDialog puts them
        Intent intent = new Intent(screen.context, DfuActivity.class);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", StickRig.ADDRESS);
        intent.putExtra("EXTRA_DEVICE_NAME", FIRMWARE);
        intent.putExtra("EXTRA_FILE_TYPE", 0);
        intent.putExtra("EXTRA_FILE_PATH", FIRMWARE);
        intent.putExtra("EXTRA_KEEP_BOND", false);
        intent.putExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);
        intent.putExtra("FIRMWARE_FILE_NAME", FIRMWARE);
        intent.putExtra("FIRMWARE_FILE_PATH", FIRMWARE);
        intent.putExtra("FIRMWARE_OLD_VER", "1.1");
        intent.putExtra("FIRMWARE_NEW_VER", "1.2");
        intent.putExtra("", false);
        DfuActivity activity = Robolectric.buildActivity(DfuActivity.class, intent).setup().get();
        // A one-element array, so that the anonymous listener can write the code the test reads
        // afterwards; it stays 0 until onError is called.
        int[] error = new int[1];
        // Registered for the stick's address only, and before the service is run below, so its
        // error reaches this listener.
        DfuServiceListenerHelper.registerProgressListener(screen.context, new DfuProgressListenerAdapter() {
            @Override
            public void onError(String deviceAddress, int code, int errorType, String message) {
                error[0] = code;
            }
        }, StickRig.ADDRESS);

        // FirmwareRig.until also sleeps in real time, because the download is a real HTTP exchange
        // on another thread.
        FirmwareRig.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(StickRig.ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(started.getBooleanExtra(DfuBaseService.EXTRA_KEEP_BOND, true));
        File file = new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // The package is saved in the app's files directory under the FIRMWARE name.
        assertEquals(new File(screen.context.getFilesDir(), FIRMWARE), file);
        assertArrayEquals(Files.readAllBytes(ServerStandIn.DATA.resolve("downloads/firmwareBandV1/" + FIRMWARE)),
                Files.readAllBytes(file.toPath()));

        // as Android runs it: created, then given the intent on its worker thread
        Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
        // The failure alert is the first one with that message; its positive button lets the
        // screen finish and post the result.
        FirmwareRig.tap(FirmwareRig.dialog(activity, R.string.kSTRING_ALERT_FAIL_OTA_UPDATE, 1), DialogInterface.BUTTON_POSITIVE);

        assertEquals(DfuBaseService.ERROR_SERVICE_NOT_FOUND, error[0]);
        // The statistics post goes over HTTP, so the test waits with real time rather than
        // assuming it has already arrived.
        FirmwareRig.until(() -> !screen.server.posts().isEmpty());
        ServerStandIn.Post post = screen.server.posts().get(0);
        assertEquals("/api/v1/statistics/firmware", post.path);
        assertEquals("1.1", post.params.get("firmware_oldversion"));
        assertEquals("1.2", post.params.get("firmware_newversion"));
        // "0" is the failed-update result; the successful GAIA update in
        // FirmwareV2UpdateActivityTest posts "1".
        assertEquals("0", post.params.get("result"));
        assertTrue(activity.isFinishing());
    }
}
