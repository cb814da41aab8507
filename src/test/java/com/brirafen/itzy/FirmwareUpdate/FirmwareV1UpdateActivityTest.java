/*
 * Tests the first-generation update screen against an HTTP server started inside the test and a
 * bound service whose stick calls are replaced by recorders. In the success case the server serves
 * a small image, and the screen downloads it and passes the file to startUpgrade. A finish message
 * then brings up an alert whose button disconnects the stick and closes the screen. In the failure
 * case the server has no handler, so no file is passed on and the failure alert closes the screen.
 * Each test creates the server before startServerAndBindService, and tearDown stops it.
 */
package com.brirafen.itzy.FirmwareUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;
import com.sun.net.httpserver.HttpServer;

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
public class FirmwareV1UpdateActivityTest {

    /**
     * Records calls instead of using Bluetooth; the tests read its fields after running the
     * looper.
     */
    static class RecordingService extends OtauBleService {
        File upgradeFile;
        boolean disconnected;

        @Override
        public boolean sendLightStickPacket(byte[] data, boolean isAckReq) {
            // Every packet is reported as sent, so the screen goes on without a stick answering.
            return true;
        }

        @Override
        public void startUpgrade(File file) {
            // Keeps the file only; no upgrade runs, so the test sends the finish message itself.
            upgradeFile = file;
        }

        @Override
        public void disconnectDevice() {
            disconnected = true;
        }
    }

    /**
     * Created by each test before startServerAndBindService, which starts it; tearDown stops it
     * with no delay.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the server as the main server of a connected 1010 stick and binds the recording service. */
    private RecordingService startServerAndBindService(Context context) {
        server.start();
        APIClient.setContext(context);
        ServerSettingParser.init(context);
        GeneralHelper.getInstance(context).setMainServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        GeneralHelper.getInstance(context).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1010;
        RecordingService service = new RecordingService();
        // Binding OtauBleService from the application now gives the recording service's binder, so
        // the screen's mService is that recorder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, OtauBleService.class), service.new LocalBinder());
        return service;
    }

    @Test
    public void downloadsTheV1FirmwareUpgradesAndClosesAtTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which getAddress reads back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The only path served; the screen asks for FIRMWARE_FILE_PATH v1_path.img under
        // downloads/firmwareV1.
        server.createContext("/downloads/firmwareV1/v1_path.img", exchange -> {
            byte[] bytes = "V1 IMAGE".getBytes(StandardCharsets.UTF_8);
            // A fixed length of 8 bytes, the size of "V1 IMAGE" in UTF-8.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        RecordingService service = startServerAndBindService(context);

        // as MainActivity.showFirmwareUpdateDialog puts them
        Intent intent = new Intent(context, FirmwareV1UpdateActivity.class);
        intent.putExtra("FIRMWARE_FILE_NAME", "v1.img");
        intent.putExtra("FIRMWARE_FILE_PATH", "v1_path.img");
        intent.putExtra("FIRMWARE_OLD_VER", "1.0.0");
        intent.putExtra("FIRMWARE_NEW_VER", "1.0.0");
        intent.putExtra("", false);
        FirmwareV1UpdateActivity activity = Robolectric.buildActivity(FirmwareV1UpdateActivity.class, intent).setup().get();

        // Up to 500 rounds of a 10 ms real sleep, about 5 s, idling the looper each round because
        // the download finishes on another thread.
        for (int i = 0; i < 500 && service.upgradeFile == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(service.upgradeFile);
        // The file is saved under FIRMWARE_FILE_NAME (v1.img), not under the server path name.
        assertEquals(new File(context.getFilesDir(), "v1.img").getPath(), service.upgradeFile.getPath());
        assertEquals("V1 IMAGE", new String(Files.readAllBytes(service.upgradeFile.toPath()), StandardCharsets.UTF_8));

        // The message is passed straight to handleMessageFromService, as the service would send
        // it; the alert it shows is the latest one.
        Message finished = Message.obtain();
        finished.what = 3;
        activity.handleMessageFromService(finished);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button both disconnects the stick through the service and finishes the
        // screen.
        assertTrue(service.disconnected);
        assertTrue(activity.isFinishing());
    }

    /** A firmware file the server does not have: no upgrade starts, and the failure alert lets the user leave. */
    @Test
    public void failedDownloadShowsTheFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No context is registered, so every request gets HttpServer's 404 answer.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        RecordingService service = startServerAndBindService(context);

        Intent intent = new Intent(context, FirmwareV1UpdateActivity.class);
        // No version extras here; the test checks only the alert and that no upgrade started.
        intent.putExtra("FIRMWARE_FILE_NAME", "v1.img");
        intent.putExtra("FIRMWARE_FILE_PATH", "v1_path.img");
        FirmwareV1UpdateActivity activity = Robolectric.buildActivity(FirmwareV1UpdateActivity.class, intent).setup().get();

        // Waits until any alert is shown; the failed download is the only thing that shows one
        // here.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE), shadowOf(alert).getMessage().toString());
        // Null means startUpgrade was never called.
        assertNull(service.upgradeFile);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
