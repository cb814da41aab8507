/*
 * Drives the skin screen end to end under Robolectric. Each test starts the main screen through
 * ScreenRule, opens the skin screen from the intent the main menu fired, acts on it, and then
 * checks three things: stored preferences, files in the app's files directory and the image the
 * main background loads. The main screen is paused and stopped while the skin screen shows. It is
 * restarted only after the skin screen has finished and been destroyed, the order the activity
 * stack would follow.
 */
package com.brirafen.itzy.Skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    /** Row 1 of the main menu, as the app opens it; the main screen is left while it shows. */
    private ActivityController<SkinActivity> openSkin(ActivityController<MainActivity> main) {
        ScreenRule.tapMenuRow(main.get(), 1);
        // The skin screen is built from the exact intent the menu tap started, so it receives
        // whatever extras the main screen put there.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(SkinActivity.class, intent).setup();
    }

    private void backToMain(ActivityController<SkinActivity> skin, ActivityController<MainActivity> main) {
        // Only a finishing skin screen may be torn down here; a test whose Done or reset left the
        // screen open fails at this assertion.
        assertTrue(skin.get().isFinishing());
        skin.pause().stop().destroy();
        main.restart().resume();
    }

    @Test
    public void downloadsMemberSkinsAndTheMainScreenShowsTheChosenOne() throws Exception {
        ActivityController<MainActivity> main = app.startMain();
        // The server version is set to "2" so the wait below can tell the download has ended once
        // the local version reaches the same value.
        app.prefs().setMemberSkinServerVersion("2");

        ActivityController<SkinActivity> skin = openSkin(main);
        // Both conditions are checked because the stored version alone does not show that the
        // pager has its adapter; taps made before that could miss the pages.
        ScreenRule.waitUntil(() -> "2".equals(app.prefs().getMemberSkinLocalVersion())
                && ((ViewPager) skin.get().findViewById(R.id.viewpager)).getAdapter() != null);
        // Three members with the last one downloaded give the progress title "3 / 3".
        assertEquals("3 / 3", ((TextView) skin.get().findViewById(R.id.skin_progresstitleview)).getText().toString());
        assertTrue(new File(app.context.getFilesDir(), "member3_background.png").isFile());

        ScreenRule.tap(skin.get(), R.string.layout_skin_prev);   // wraps from the first to the last member
        ScreenRule.tap(skin.get(), R.string.layout_done);
        // Stored member indexes start at 1: wrapping back from the first of three members lands on
        // index 3, matching member3_background.png above.
        assertEquals(3, app.prefs().getCurrentSkinIdx());

        backToMain(skin, main);
        // The background path names the chosen member's file, which ties the stored index 3 to
        // what the main screen shows.
        assertTrue(ScreenRule.glideLoad(main.get().findViewById(R.id.bg_imageview)).contains("/member3_background.png"));
    }

    @Test
    public void aFailedLastDownloadLeavesTheVersionToRetry() throws Exception {
        ActivityController<MainActivity> main = app.startMain();
        app.prefs().setMemberSkinServerVersion("2");
        // the skin list names a last background the server does not have
        File list = new File(app.context.getFilesDir(), "members_skin_version.json");
        // The list is read and written back in place, so every other entry stays; only the third
        // background name changes, meaning only the last download should miss.
        Files.write(list.toPath(), new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)
                .replace("background_3.png", "background_9.png").getBytes(StandardCharsets.UTF_8));

        ActivityController<SkinActivity> skin = openSkin(main);
        // the downloads end before the screen runs what they posted
        FutureTask<Void> downloads = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this empty task
        // completes only after every task queued before it; the 30-second limit turns a hang into
        // a failure.
        AsyncTask.SERIAL_EXECUTOR.execute(downloads);
        downloads.get(30, TimeUnit.SECONDS);
        // Idling the main looper then runs what the finished tasks posted, before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The local version must stay behind the server's, so opening the screen again downloads
        // once more.
        assertNotEquals("2", app.prefs().getMemberSkinLocalVersion());
        assertFalse(app.prefs().getMemberSkinDownload());
    }

    @Test
    public void sameVersionDownloadsNothingAndDefaultSkinBringsBackTheMainBackground() throws Exception {
        // A skin is chosen before the main screen starts, so the reset below has a choice to undo.
        app.prefs().setCurrentSkinIdx(2);
        ActivityController<MainActivity> main = app.startMain();

        ActivityController<SkinActivity> skin = openSkin(main);
        ScreenRule.tap(skin.get(), R.string.layout_skin_reset);
        // -1 is the stored index for no member skin; the main screen then loads
        // main_background.png, as checked at the end.
        assertEquals(-1, app.prefs().getCurrentSkinIdx());
        assertEquals(skin.get().getString(R.string.kSTRING_SKIN_RESET_DONE), ScreenRule.lastDialogMessage());
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);
        // Nothing was downloaded in this run: the first member's background is not on disk.
        assertFalse(new File(app.context.getFilesDir(), "member1_background.png").exists());

        backToMain(skin, main);
        assertTrue(ScreenRule.glideLoad(main.get().findViewById(R.id.bg_imageview)).contains("/main_background.png"));
    }
}
