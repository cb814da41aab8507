package com.brirafen.itzy.DFU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.sun.net.httpserver.HttpServer;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsTheBandFirmwareRunsTheDfuServiceAndClosesAtTheEnd() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/downloads/firmwareBandV1/band_path.zip", exchange -> {
            byte[] bytes = "BAND ZIP".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        APIClient.setContext(context);
        ServerSettingParser.init(context);
        GeneralHelper.getInstance(context).setMainServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        GeneralHelper.getInstance(context).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC;

        // as MainActivity.showFirmwareUpdateDialog puts them
        Intent intent = new Intent(context, DfuActivity.class);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS);
        intent.putExtra("EXTRA_DEVICE_NAME", "band.zip");
        intent.putExtra("EXTRA_FILE_TYPE", 0);
        intent.putExtra("EXTRA_FILE_PATH", "band_path.zip");
        intent.putExtra("EXTRA_KEEP_BOND", false);
        intent.putExtra("EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);
        intent.putExtra("FIRMWARE_FILE_NAME", "band.zip");
        intent.putExtra("FIRMWARE_FILE_PATH", "band_path.zip");
        intent.putExtra("FIRMWARE_OLD_VER", "1.0.0");
        intent.putExtra("FIRMWARE_NEW_VER", "1.0.0");
        intent.putExtra("", false);
        DfuActivity activity = Robolectric.buildActivity(DfuActivity.class, intent).setup().get();

        for (int i = 0; i < 500 && shadowOf(context).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull(started);
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertFalse(started.getBooleanExtra(DfuBaseService.EXTRA_KEEP_BOND, true));
        File file = new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(new File(context.getFilesDir(), "band.zip"), file);
        assertEquals("BAND ZIP", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        activity.mDfuProgressListener.onDfuCompleted(ADDRESS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
