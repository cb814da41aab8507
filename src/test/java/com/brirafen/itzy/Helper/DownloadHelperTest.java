/*
 * Exercises DownloadHelper against a JDK HttpServer on a free loopback port. setUp registers two
 * paths: a link endpoint whose body is the URL of a seat file, and that seat file itself. Each
 * test then writes, downloads or reads back JSON metadata in the app's files. The server is
 * started only after its contexts are registered, and it is stopped after each test.
 */
package com.brirafen.itzy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    private Context context;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back into base so the served link
        // and the requests use the same address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/api/v1/seats/search/link", 200, base + "/downloads/seat/seat_7.json");
        serve("/downloads/seat/seat_7.json", 200, "{\"version\":\"7\",\"deployed\":true}");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each context answers every request on its path with the same status and UTF-8 body; the
     * length is sent first, and try-with-resources closes the stream to end the exchange.
     */
    private void serve(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void metadataIsWrittenReadBackAndRemoved() throws Exception {
        DownloadHelper helper = DownloadHelper.getInstance(context);
        // Reading before any write shows that a missing file loads as null instead of throwing.
        assertNull(helper.loadSkinMetaData("members_skin_version.json"));

        helper.writeFile("{\"version\":\"3\",\"images\":[]}".getBytes(), "members_skin_version.json");
        assertEquals("3", helper.loadSkinMetaData("members_skin_version.json").getString("version"));

        helper.removeLocalVersion("members_skin_version.json");
        assertNull(helper.loadSkinMetaData("members_skin_version.json"));
    }

    @Test
    public void invalidJsonLoadsAsNull() throws Exception {
        // A body that is not JSON, such as an HTML page, is still written, but reading it back
        // yields null.
        DownloadHelper.getInstance(context).writeFile("<html>".getBytes(), "seat.json");
        assertNull(DownloadHelper.getInstance(context).loadSkinMetaData("seat.json"));
    }

    @Test
    public void seatFileIsFetchedThroughItsLink() throws Exception {
        DownloadHelper helper = DownloadHelper.getInstance(context);
        // Downloading takes two steps: the link endpoint's body is taken as the file URL, and that
        // URL is then saved as seat.json.
        String link = helper.fetchDataFromUrl(base + "/api/v1/seats/search/link");
        helper.doDownload(link, "seat.json");

        JSONObject seat = helper.loadSkinMetaData("seat.json");
        assertEquals("7", seat.getString("version"));
    }

    @Test
    public void failedDownloadThrowsAndWritesNoFile() {
        try {
            // No registered context matches this path, so the server answers with an error status,
            // which doDownload is expected to raise as an IOException.
            DownloadHelper.getInstance(context).doDownload(base + "/downloads/firmwareV2/missing.bin", "missing.bin");
            fail("expected an exception");
        } catch (IOException expected) {
        }
        // The app's files directory is checked, so a failed download must leave no partial file
        // behind.
        assertFalse(new File(context.getFilesDir(), "missing.bin").exists());
    }
}
