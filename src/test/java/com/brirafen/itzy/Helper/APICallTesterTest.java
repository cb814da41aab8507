/*
 * Drives the APICallTester screen under Robolectric against ServerStandIn to check its load test.
 * Each test types a request count and a send interval, presses start, and then reads the success
 * or failure counter or the posts the server recorded. setUp has to run first: it points the
 * preferences, the server setting parser and APIClient at the test server and a connected 1020
 * stick before the activity is created.
 */
package com.brirafen.itzy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class APICallTesterTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    private APICallTester tester;

    /** What the app holds once a 1020 light stick of the group is connected on the chosen concert. */
    @Before
    public void setUp() throws Exception {
        GeneralHelper prefs = GeneralHelper.getInstance(app.context);
        prefs.setMainServerUrl(app.server.baseUrl());
        prefs.setKPOPGroupName("ITZY");
        prefs.connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1020;
        ServerSettingParser.init(app.context);
        // The server setting is read from the data folder rather than fetched, so every test
        // starts from the same setting; the third test edits this copy in place.
        ServerSettingParser.getInstance().setServerSetting(new String(
                Files.readAllBytes(ServerStandIn.DATA.resolve("server_setting.json")), StandardCharsets.UTF_8));
        APIClient.setContext(app.context);
        tester = Robolectric.buildActivity(APICallTester.class).setup().get();
    }

    /**
     * Both text fields are filled before the click so the start button sees the typed values; an
     * empty string leaves a field blank, which the last test relies on.
     */
    private void run(String count, String interval) {
        ((EditText) tester.findViewById(R.id.request_count_textfield)).setText(count);
        ((EditText) tester.findViewById(R.id.send_interval_textfield)).setText(interval);
        tester.findViewById(R.id.test_start_button).performClick();
    }

    @Test
    public void sendsTheFixedSeatStatisticsAndCountsTheAnswers() throws Exception {
        run("2", "50");

        TextView successes = tester.findViewById(R.id.response_sucesscount_textview);
        // The counter is updated asynchronously, so the test polls it; only once it reads 2 are
        // the recorded posts checked.
        ScreenRule.waitUntil(() -> "2".equals(successes.getText().toString()));
        List<ServerStandIn.Post> posts = app.server.posts();
        assertEquals(2, posts.size());
        // Both posts are expected to carry the same fixed body, so only the first one's parameters
        // are compared.
        Map<String, String> sent = posts.get(0).params;
        assertEquals("/api/v1/statistics/seat", posts.get(0).path);
        assertEquals("AOS", sent.get("device_type"));
        assertEquals("1,1,1", sent.get("seat_data"));
        assertEquals("1구역 1열 1번", sent.get("seat_string"));
        assertEquals("1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,2,2,2,2,2,3,3,3,3,3,3,3,3,3,3,4", sent.get("control_data"));
        assertEquals("2019-09-15", sent.get("concert_date"));
        // The reported app version is compared with the installed package's versionName rather
        // than a literal, so the test still holds when that version changes.
        assertEquals(tester.getPackageManager().getPackageInfo(tester.getPackageName(), 0).versionName, sent.get("app_version"));
    }

    @Test
    public void countsARequestThatGetsNoAnswerAsFailed() throws Exception {
        // The test expects nothing to listen on port 1 of the loopback address, so the request
        // fails to connect and is counted as a failure instead of being answered.
        GeneralHelper.getInstance(app.context).setMainServerUrl("http://127.0.0.1:1/");
        run("1", "50");

        TextView failures = tester.findViewById(R.id.response_failcount_textview);
        ScreenRule.waitUntil(() -> "1".equals(failures.getText().toString()));
    }

    /** A setting whose group lists no entry for the connected model is no product setting. */
    @Test
    public void sendsNothingWithoutASettingForTheConnectedModel() throws Exception {
        JSONObject setting = new JSONObject(ServerSettingParser.getInstance().getServerSetting());
        JSONArray devices = setting.getJSONArray("kpop_groups").getJSONObject(0).getJSONArray("devices");
        // Walks the array backward so that removing an entry does not shift the indexes still to
        // be visited; with two adjacent 1020 entries, a forward loop would skip the second.
        for (int i = devices.length() - 1; i >= 0; i--) {
            if ("1020".equals(devices.getJSONObject(i).getString("device_name"))) {
                devices.remove(i);
            }
        }
        ServerSettingParser.getInstance().setServerSetting(setting.toString());
        run("1", "50");

        // There is no counter to wait for, so the test waits a fixed time, runs the tasks queued
        // on the main looper, and waits again, giving any post the click started time to reach the
        // server before the list is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertTrue(app.server.posts().isEmpty());
    }

    @Test
    public void startNeedsACountAndAnInterval() throws Exception {
        // Each blank field is rejected with its own dialog; the short sleep then gives a wrongly
        // started request time to appear in the server's list.
        run("", "50");
        assertTrue(ScreenRule.lastDialogMessage().startsWith("Send Count"));
        run("2", "");
        assertTrue(ScreenRule.lastDialogMessage().startsWith("Send Interval"));
        Thread.sleep(200);
        assertTrue(app.server.posts().isEmpty());
    }
}
