/*
 * Starts MainActivity from the launcher intent against ServerStandIn or small JDK HttpServers,
 * then follows what it stores in GeneralHelper and which dialogs and screens it shows. launch sets
 * the root server before building the activity. The tests answer dialogs with ScreenRule.press and
 * poll with waitUntil, because the network work finishes off the main thread. Servers made here
 * run on free loopback ports and are stopped in finally blocks.
 */
package com.brirafen.itzy.Main;

import static com.brirafen.itzy.ScreenRule.press;
import static com.brirafen.itzy.ScreenRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Permission.PermissionGuideActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start of the app: server and concert choice, then settings, poster and
 * permission guide, through MainActivity from the launcher and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * The concert name the test server's list is expected to hold; it serves both as a dialog
     * title and as the stored stadium name.
     */
    private static final String CONCERT = "Light Stick Live 2027";

    @Rule
    public final ScreenRule rule = new ScreenRule();

    private MainActivity launch(String root) {
        // Constants.ROOT_SERVER is a static field, so it is set before the activity is built to
        // make this start query the given root.
        Constants.ROOT_SERVER = root;
        Intent launcher = rule.context.getPackageManager().getLaunchIntentForPackage(rule.context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static AlertDialog shownDialog() {
        // The latest dialog may already be dismissed, so a closed one counts as none; this lets
        // the waits and the null check tell that a dialog is actually on screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void waitForDialog(String title) throws InterruptedException {
        // Waits by title because several dialogs follow one another on the same screen.
        waitUntil(() -> shownDialog() != null && TextUtils.equals(title, shadowOf(shownDialog()).getTitle()));
    }

    @Test
    public void startOffersTheServersConcertsAndTheNextStartOffersTheChosenOne() throws Exception {
        String base = rule.server.baseUrl();
        GeneralHelper prefs = rule.prefs();
        launch(base);
        waitForDialog(rule.context.getString(R.string.kSTRING_STADIUM_SELECT));
        // Right after the first start, the root's front server URL and the default group are
        // already stored, before any concert is chosen.
        assertEquals(base, prefs.getFrontServerUrl());
        assertEquals("ITZY", prefs.getKPOPGroupName());

        // OK with no concert chosen offers the list again
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(rule.context.getString(R.string.kSTRING_STADIUM_SELECT));
        // Picking the first item and pressing OK leads to a confirm dialog titled with the
        // concert; only that dialog's OK stores the main server and the concert.
        shadowOf(shownDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(CONCERT);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(base, prefs.getMainServerUrl());
        assertEquals(CONCERT, prefs.getSelectConcertStadiumName());
        assertEquals(base, prefs.getConcertConcertStadiumServerAddr());

        // Clearing the main server URL while keeping the chosen concert makes the next start skip
        // the list and ask to confirm the stored concert.
        prefs.setMainServerUrl(null);
        launch(base);
        waitForDialog(CONCERT);
        assertEquals(rule.context.getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM), ScreenRule.lastDialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(base, prefs.getMainServerUrl());
    }

    @Test
    public void chosenConcertBringsSettingsPosterAndPermissionGuide() throws Exception {
        GeneralHelper prefs = rule.prefs();
        prefs.setSelectConcertStadiumName(CONCERT);
        prefs.setSelectConcertStadiumServerAddr(rule.server.baseUrl());
        MainActivity main = launch(rule.server.baseUrl());
        waitForDialog(CONCERT);
        press(DialogInterface.BUTTON_POSITIVE);

        ShadowActivity shadow = shadowOf(main);
        // A one-element array lets the lambda keep the intent; getNextStartedActivityForResult
        // consumes each started activity, so other starts are passed over and the guide's intent
        // is held once seen.
        Intent[] guide = new Intent[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && started.requestCode == Constants.RESULT_ACTIVITY_PERMISSION_GUIDE) guide[0] = started.intent;
            return guide[0] != null;
        });
        // By now the settings from the concert's server have been applied: the test area number,
        // the privacy URL built from the base, and the server setting JSON.
        assertEquals(1, prefs.getTestAreaNumber());
        assertEquals(rule.server.baseUrl() + "pages/privacy", prefs.getPrivacyUrl());
        assertTrue(ServerSettingParser.getInstance().getServerSetting().contains("\"kpop_groups\""));

        // The poster arrives separately, so the test waits for its stored version before reading
        // playing.html from the files directory.
        waitUntil(() -> "1".equals(prefs.getPosterLocalVersion()));
        File poster = new File(main.getFilesDir(), "playing.html");
        assertTrue(new String(Files.readAllBytes(poster.toPath()), StandardCharsets.UTF_8).contains(CONCERT));

        Activity guideScreen = Robolectric.buildActivity(PermissionGuideActivity.class, guide[0]).setup().get();
        guideScreen.findViewById(R.id.permission_guide_agreebutton).performClick();
        // The guide runs as its own activity, so its result is fed back to MainActivity by hand,
        // and the agreement and guide version are checked afterwards.
        shadow.receiveResult(guide[0], shadowOf(guideScreen).getResultCode(), shadowOf(guideScreen).getResultIntent());
        assertEquals(1, prefs.getAgreeLocalPermissionGuide());
        assertEquals("1", prefs.getLocalPermissionGuideVersion());
    }

    @Test
    public void settingsWithAFirmwareVersionThatIsNoNumberCountAsAFailedDownload() throws Exception {
        String path = "/api/v1/version/search/currentVersion";
        // baseUrl ends with a slash, so the path's leading slash is dropped to avoid doubling it.
        String settings = DownloadHelper.getInstance(rule.context).fetchDataFromUrl(rule.server.baseUrl() + path.substring(1));
        // The real settings are served again with the firmware version "1.6" replaced by "1.6b",
        // so only that field stops being a number.
        HttpServer concert = server(path, 200, settings.replace("\"1.6\"", "\"1.6b\""));
        GeneralHelper prefs = rule.prefs();
        prefs.setSelectConcertStadiumName(CONCERT);
        prefs.setSelectConcertStadiumServerAddr("http://127.0.0.1:" + concert.getAddress().getPort() + "/");
        try {
            MainActivity main = launch(rule.server.baseUrl());
            waitForDialog(CONCERT);
            press(DialogInterface.BUTTON_POSITIVE);
            // The wait ends when the download view is hidden and the failure message is shown; a
            // test area number of 0, rather than the 1 the valid settings give, then shows the bad
            // settings were not applied.
            FirmwareRig.until(() -> main.findViewById(R.id.downloadView).getVisibility() == View.GONE
                    && main.getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED).equals(ScreenRule.lastDialogMessage()));
            assertEquals(0, prefs.getTestAreaNumber());
        } finally {
            concert.stop(0);
        }
    }

    @Test
    public void whenTheRootServerFailsStoredOrRootServersAndTheDefaultGroupServe() throws Exception {
        // The root answers 503 to the front URL request, so the start has to fall back on stored
        // values.
        HttpServer root = server("/api/v1/product/search/getFrontUrl", 503, "{}");
        String rootUrl = "http://127.0.0.1:" + root.getAddress().getPort() + "/";
        GeneralHelper prefs = rule.prefs();
        // A non-default group and a stored main server are set first, so the test can see the
        // group reset to ITZY while the main server is kept.
        prefs.setKPOPGroupName("OTHER");
        prefs.setMainServerUrl(rule.server.baseUrl());
        try {
            launch(rootUrl);
            waitUntil(() -> "ITZY".equals(prefs.getKPOPGroupName()));
            assertEquals(rootUrl, prefs.getFrontServerUrl());
            assertEquals(rule.server.baseUrl(), prefs.getMainServerUrl());
            // The fallback start shows no dialog at all.
            assertNull(shownDialog());
        } finally {
            root.stop(0);
        }
    }

    @Test
    public void withoutConcertsTheFrontServerIsTheMainOne() throws Exception {
        // One server plays both roles: it names itself as the front server and returns an empty
        // schedule list, so with no concert to choose, the front server becomes the main one.
        HttpServer front = server("/api/v1/schedules/search/getConcertSchedules", 200, "{\"schedules\":[]}");
        String frontUrl = "http://127.0.0.1:" + front.getAddress().getPort() + "/";
        answer(front, "/api/v1/product/search/getFrontUrl", 200,
                "{\"index\":14,\"name\":\"ITZY\",\"frontServerUrl\":\"" + frontUrl + "\"}");
        try {
            launch(frontUrl);
            waitUntil(() -> frontUrl.equals(rule.prefs().getMainServerUrl()));
        } finally {
            front.stop(0);
        }
    }

    /** A server on 127.0.0.1 answering path with status and json. */
    private static HttpServer server(String path, int status, String json) throws Exception {
        // Binds port 0 so the system picks a free port, which callers read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer(server, path, status, json);
        server.start();
        return server;
    }

    private static void answer(HttpServer server, String path, int status, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Every response is marked as JSON, and the body length is sent before the body.
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
