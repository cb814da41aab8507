/*
 * Checks the settings screen's page buttons and its two data-clearing actions. Each page button
 * starts the web page screen with the URL stored in prefs. The test builds that screen from the
 * recorded intent and checks its title and the URL the WebView was last told to load. With no
 * active network, it checks instead for a failure dialog that closes the page. Reset app and
 * initialize each ask in a dialog first, and the tests check which prefs and files remain after
 * the answer.
 */
package com.brirafen.itzy.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    /** Opened as the main menu's row 6 opens it. */
    private SettingsActivity openSettings() {
        // A bare intent with no extras; setup runs create, start and resume so the buttons exist.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app.context, SettingsActivity.class)).setup().get();
    }

    @Test
    public void legalPagesOpenTheStoredPageInTheUserLanguage() {
        GeneralHelper prefs = app.prefs();
        // The URLs point at the test server, so they can be compared exactly below.
        prefs.setPrivacyUrl(app.server.baseUrl() + "pages/privacy");
        prefs.setOpenSourceListUrl(app.server.baseUrl() + "pages/opensource");
        prefs.setPermissionGuideUrl(app.server.baseUrl() + "pages/permission");
        SettingsActivity settings = openSettings();

        int[] buttons = {R.string.kSTRING_SETTING_PRIVACY, R.string.kSTRING_SETTING_OPENSOURCE_LIST, R.string.kSTRING_SETTING_PERMISSION_GUIDE};
        String[] pages = {"privacy", "opensource", "permission"};
        // The arrays line up by index: button i opens the page named pages[i].
        for (int i = 0; i < 3; i++) {
            ScreenRule.tap(settings, buttons[i]);
            // Pops the intent from the settings screen's record, so each pass sees only its own
            // tap.
            Intent intent = shadowOf(settings).getNextStartedActivity();
            OpensourceWebViewActivity page = Robolectric.buildActivity(OpensourceWebViewActivity.class, intent).setup().get();

            TextView title = page.findViewById(R.id.opensource_navititleview);
            assertEquals(page.getString(buttons[i]), title.getText().toString());
            WebView webView = page.findViewById(R.id.opensource_webview);
            // The stored URL gains a lang query from the default locale; with language en, the
            // privacy page would load .../pages/privacy?lang=en.
            assertEquals(app.server.baseUrl() + "pages/" + pages[i] + "?lang=" + Locale.getDefault().getLanguage(),
                    shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void pageWithoutNetworkSaysSoAndCloses() {
        app.prefs().setPrivacyUrl(app.server.baseUrl() + "pages/privacy");
        SettingsActivity settings = openSettings();
        ScreenRule.tap(settings, R.string.kSTRING_SETTING_PRIVACY);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Removed after the tap and before the page is built, so only the page's own setup sees no
        // network.
        shadowOf((ConnectivityManager) app.context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        OpensourceWebViewActivity page = Robolectric.buildActivity(OpensourceWebViewActivity.class, intent).setup().get();

        // Nothing was loaded, which shows the network check comes before the load.
        assertNull(shadowOf((WebView) page.findViewById(R.id.opensource_webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), ScreenRule.lastDialogMessage());
        // press idles the looper, so the handler's finish has run by the next line.
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void resetAppClearsSettingsButKeepsPinsDeviceAndGuideVersion() {
        GeneralHelper prefs = app.prefs();
        // Pins, the last device and the guide version are what the reset must keep; the server URL
        // and skin index are what it must clear.
        prefs.setPin1(12);
        prefs.setPin2(34);
        prefs.setLastDevice("00:11:22:33:AA:BB");
        prefs.setLocalPermissionGuideVersion("3");
        prefs.setMainServerUrl(app.server.baseUrl());
        prefs.setCurrentSkinIdx(2);
        SettingsActivity settings = openSettings();

        ScreenRule.tap(settings, R.string.layout_reset_app);
        assertEquals(settings.getString(R.string.kSTRING_APP_RESET_WARNING), ScreenRule.lastDialogMessage());
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(12, prefs.getPin1());
        assertEquals(34, prefs.getPin2());
        assertEquals("00:11:22:33:AA:BB", prefs.getLastDevice());
        assertEquals("3", prefs.getLocalPermissionGuideVersion());
        assertEquals(1, prefs.getAgreeLocalPermissionGuide());
        assertNull(prefs.getMainServerUrl());
        // Reads -1 after the reset, not the 2 set above.
        assertEquals(-1, prefs.getCurrentSkinIdx());
    }

    @Test
    public void initializeAsksFirstAndNoKeepsDataAndFiles() throws Exception {
        app.prefs().setMainServerUrl(app.server.baseUrl());
        File skinFile = new File(app.context.getFilesDir(), "member1_background.png");
        // createNewFile returns false if the file already exists, so this proves a fresh file that
        // the answer must leave alone.
        assertTrue(skinFile.createNewFile());
        SettingsActivity settings = openSettings();

        ScreenRule.tap(settings, R.string.kSTRING_COMMON_INITIALIZE);
        assertEquals(settings.getString(R.string.kSTRING_COMMON_INITIALIZE_DESC), ScreenRule.lastDialogMessage());
        // The negative answer must leave both the server URL and the skin file in place and keep
        // the screen open.
        ScreenRule.press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(app.server.baseUrl(), app.prefs().getMainServerUrl());
        assertTrue(skinFile.exists());
        assertFalse(settings.isFinishing());
    }
}
