/*
 * Follows the FAQ screen from the main menu and back again. The main screen opens it for a result,
 * and the test builds it from the recorded intent, then checks its title and version line. It taps
 * the initialize entry and passes the result back to the main screen, which, with no stick
 * connected, asks the user to reconnect.
 */
package com.brirafen.itzy.FAQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    @Test
    public void showsTheFaqAndReinstallTellsTheUnconnectedMainScreenToReconnect() throws Exception {
        MainActivity main = app.startMain().get();
        // A last device is saved, but nothing connects, so the main screen stays unconnected.
        app.prefs().setLastDevice("00:11:22:33:AA:BB");
        ScreenRule.tapMenuRow(main, 5);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, started.intent).setup().get();
        assertEquals(faq.getString(R.string.kSTRING_LEFT_FAQ), ((TextView) faq.findViewById(R.id.qna_navititleview)).getText().toString());
        // The expected version is read from the package manager, so the check follows whatever
        // versionName the build has.
        String version = faq.getPackageManager().getPackageInfo(faq.getPackageName(), 0).versionName;
        assertEquals(faq.getString(R.string.kSTRING_APPLICATION_VERSION) + " : " + version,
                ((TextView) faq.findViewById(R.id.qna_version)).getText().toString());

        ScreenRule.tap(faq, R.string.layout_firmware_init);
        assertEquals(Activity.RESULT_OK, shadowOf(faq).getResultCode());
        assertTrue(faq.isFinishing());

        // Robolectric does not pass results back on its own; receiveResult hands the FAQ screen's
        // code and intent to the main screen.
        shadowOf(main).receiveResult(started.intent, shadowOf(faq).getResultCode(), shadowOf(faq).getResultIntent());
        assertEquals(main.getString(R.string.kSTRING_ALERT_RECONNECT), ScreenRule.lastDialogMessage());
    }
}
