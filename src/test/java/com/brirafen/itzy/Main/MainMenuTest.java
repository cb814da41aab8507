/*
 * Covers the main screen's side menu, menu button, video link and hidden admin entry, each on a
 * MainActivity from ScreenRule.startMain(). Screens it opens are read from the Robolectric
 * shadow's started-activity queue, and alerts through ScreenRule.lastDialogMessage() or
 * ShadowAlertDialog. The admin test changes Constants.ROOT_TEST_SERVER and then builds a second
 * MainActivity, since the server switch only shows on the next start.
 */
package com.brirafen.itzy.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Connect.ConnectActivity;
import com.brirafen.itzy.FAQ.FAQActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.Settings.SettingsActivity;
import com.brirafen.itzy.Skin.SkinActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    /** The screen the main screen has just started, with its request code. */
    private static ShadowActivity.IntentForResult opened(MainActivity main) {
        // Peek then clear: the queue is emptied so the next call, or a later check for null, sees
        // only starts made after this one.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    private static String screen(ShadowActivity.IntentForResult started) {
        // Screens are compared by component class name, since these intents name their target
        // class.
        return started.intent.getComponent().getClassName();
    }

    @Test
    public void menuRowsOpenTheirScreensOrAskForTheLightStickFirst() throws Exception {
        MainActivity main = app.startMain().get();

        // Row 1 opens the skin screen, row 5 the FAQ with its own request code, and row 6
        // settings; each opened() call clears the queue for the next row.
        ScreenRule.tapMenuRow(main, 1);
        assertEquals(SkinActivity.class.getName(), screen(opened(main)));
        ScreenRule.tapMenuRow(main, 5);
        ShadowActivity.IntentForResult faq = opened(main);
        assertEquals(FAQActivity.class.getName(), screen(faq));
        assertEquals(Constants.RESULT_ACTIVITY_QNA, faq.requestCode);
        ScreenRule.tapMenuRow(main, 6);
        assertEquals(SettingsActivity.class.getName(), screen(opened(main)));

        // battery, ticket and firmware need a connected light stick
        for (int row = 2; row <= 4; row++) {
            // Rows 2 to 4 show the first-connect alert and start no screen while no stick is
            // connected.
            ScreenRule.tapMenuRow(main, row);
            assertEquals(main.getString(R.string.kSTRING_ALERT_FIRST_CONNECT), ScreenRule.lastDialogMessage());
            assertNull(shadowOf(main).peekNextStartedActivity());
        }

        // row 0 while not connected: Bluetooth on, then the connect screen for any light stick
        shadowOf((Application) app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With the location and Bluetooth permissions granted, row 0 asks to turn Bluetooth on;
        // answering RESULT_OK then starts the connect screen.
        ScreenRule.tapMenuRow(main, 0);
        ShadowActivity.IntentForResult enable = opened(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult connect = opened(main);
        assertEquals(ConnectActivity.class.getName(), screen(connect));
        assertEquals(Constants.RESULT_ACTIVITY_CONNECT, connect.requestCode);
        assertFalse(connect.intent.hasExtra(Constants.REQUEST_DEVICE_ADDRESS));
    }

    @Test
    public void menuButtonSlidesTheMainViewOpenAndShut() throws Exception {
        MainActivity main = app.startMain().get();
        View base = main.findViewById(R.id.base_layout);
        View menuButton = main.findViewById(R.id.main_navi_left_button);

        // Idling the main looper 300 ms lets the slide finish; the base view then sits shifted by
        // the left panel's width, within half a pixel.
        menuButton.performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(main.findViewById(R.id.left_layout).getWidth(), base.getX(), 0.5f);

        // A second click slides it back to x 0.
        menuButton.performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, base.getX(), 0.5f);
    }

    @Test
    public void videoOpensTheStoredYoutubeUrlOnlyWithANetwork() throws Exception {
        MainActivity main = app.startMain().get();
        app.prefs().setYoutubeUrl("https://youtube.example/channel/stand-in");
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // The current network is saved before it is cleared, so it can be restored for the second
        // half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the tap shows the H602 failure alert and opens nothing.
        main.findViewById(R.id.video_imageView).performClick();
        assertEquals(main.getString(R.string.kSTRING_ALERT_YOUTUBE_FAIL_H602), ScreenRule.lastDialogMessage());
        assertNull(shadowOf(main).peekNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.video_imageView).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The stored URL is opened unchanged through ACTION_VIEW.
        assertEquals(Uri.parse("https://youtube.example/channel/stand-in"), view.getData());
    }

    /**
     * Clicks the hidden program button the given number of times with no pause between clicks.
     */
    private static void tapProgram(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.imageButton16).performClick();
        }
    }

    /**
     * Types into the latest alert, the admin ID entry, and confirms with its positive button; the
     * alert's view must be an EditText for the cast to hold.
     */
    private static void enterAdminId(String text) {
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText(text);
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void adminIdShowsControlInfoAndSwitchesToTheTestServerForTheNextStart() throws Exception {
        MainActivity main = app.startMain().get();
        // A stored control string gives the info alert a value of its own to show.
        app.prefs().saveControlStringDeviceSetting("1,2,3");

        // Three taps open the ID entry; the ID cocoa leads to the control info alert.
        tapProgram(main, 3);
        enterAdminId("cocoa");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.kSTRING_CONTROL_INFO), shadowOf(info).getTitle().toString());
        // The info message carries the current server's base URL and the stored control string.
        assertTrue(ScreenRule.lastDialogMessage().contains(app.server.baseUrl()));
        assertTrue(ScreenRule.lastDialogMessage().contains("1,2,3"));
        // The neutral button turns on the test-server setting for later starts.
        ScreenRule.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.prefs().getUseTestServerSetting());

        // the yellow bar marks a test server by the "999" in its address; this one is the stand-in
        Constants.ROOT_TEST_SERVER = app.server.baseUrl() + "test-9999/";
        int yellow = ContextCompat.getColor(main, R.color.yellow);
        // The running screen keeps its colour; the setting only takes effect on the next start.
        assertNotEquals(yellow, main.getWindow().getStatusBarColor());
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        // A fresh MainActivity from the launcher intent stands for the next start: it copies the
        // test server into ROOT_SERVER and paints the bar yellow.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(Constants.ROOT_TEST_SERVER, Constants.ROOT_SERVER);
        assertEquals(yellow, next.getWindow().getStatusBarColor());
    }

    @Test
    public void adminEntryNeedsThreeQuickTapsAndTheAdminId() throws Exception {
        MainActivity main = app.startMain().get();
        // The alert shown at start is the baseline: an admin entry alert would replace it as the
        // latest.
        AlertDialog startQuestion = ShadowAlertDialog.getLatestAlertDialog();

        tapProgram(main, 1);
        // A 320 ms pause breaks the run, so the single tap before it and the two after it never
        // count as three.
        Thread.sleep(320);
        tapProgram(main, 2);
        assertSame(startQuestion, ShadowAlertDialog.getLatestAlertDialog());
        // One more tap makes three quick taps after the pause, and the ID entry appears.
        tapProgram(main, 1);
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(startQuestion, entry);

        // A wrong ID, guest, leaves the entry as the latest alert, so no info alert follows.
        enterAdminId("guest");
        assertSame(entry, ShadowAlertDialog.getLatestAlertDialog());
    }
}
