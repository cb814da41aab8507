package com.brirafen.itzy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;
import com.brirafen.itzy.host.ServerStandIn;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * Per test: the server stand-in, a bindable OtauBleService, and the app's prefs singletons made
 * anew (they keep the first Application they saw, and Robolectric makes one per test). Afterwards
 * ends the app's requests still in flight and puts back the server constants the app and the
 * tests change.
 */
public class ScreenRule extends ExternalResource {

    public final Context context = RuntimeEnvironment.getApplication();
    public ServerStandIn server;
    private String root;
    private String testRoot;
    private ThreadPoolExecutor requests;

    @Override
    protected void before() throws Throwable {
        root = Constants.ROOT_SERVER;
        testRoot = Constants.ROOT_TEST_SERVER;
        ReflectionHelpers.setStaticField(GeneralHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ServerSettingParser.class, "instance", null);
        // One request at a time: the client runs every request in one shared HttpContext, and
        // concurrent ones read each other's connection from it ("Connection has been shut down").
        requests = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        requests.allowCoreThreadTimeOut(true);
        ((AsyncHttpClient) ReflectionHelpers.getStaticField(APIClient.class, "client")).setThreadPool(requests);
        server = ServerStandIn.start(0);
        OtauBleService service = Robolectric.setupService(OtauBleService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, OtauBleService.class),
                service.onBind(new Intent(context, OtauBleService.class)));
    }

    @Override
    protected void after() {
        // Requests a screen still has in flight (e.g. a resumed main screen's main image and skin
        // list) and downloads it started (AsyncTask.execute) end here, while the server is up: the
        // app gives the client no Context, so it cannot cancel them. What they post to the main
        // thread is then dropped with this test's looper, and not run in the next test against its
        // fresh singletons.
        FutureTask<Void> downloads = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(downloads);
        try {
            for (int i = 0; i < 1000 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); i++) {
                Thread.sleep(10);
            }
            downloads.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new IllegalStateException(e);
        }
        server.stop();
        Constants.ROOT_SERVER = root;
        Constants.ROOT_TEST_SERVER = testRoot;
    }

    public GeneralHelper prefs() {
        return GeneralHelper.from(context);
    }

    /** Idles the main looper until the condition holds, for up to 30 s (a loaded machine is slow). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * MainActivity from the launcher against the stand-in, with a concert chosen before: the start
     * flow stops at its "same concert?" question, and the first resume fetches the main image
     * and the member skin list. Returns once those have landed and the splash screen has
     * given the focus back.
     */
    public ActivityController<MainActivity> startMain() throws InterruptedException {
        Constants.ROOT_SERVER = server.baseUrl();
        GeneralHelper prefs = prefs();
        prefs.setMainServerUrl(server.baseUrl());
        prefs.setSelectConcertStadiumName("Stand-in Stadium");
        prefs.setSelectConcertStadiumServerAddr(server.baseUrl());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitUntil(() -> prefs.getFrontServerUrl() != null && !prefs.getMainSkinDownload().isEmpty()
                && new File(context.getFilesDir(), "members_skin_version.json").exists());
        main.windowFocusChanged(true);
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** Taps row i of the main screen's left menu. */
    public static void tapMenuRow(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.left_listview);
        list.performItemClick((View) null, i, i);
    }

    /** Presses a button of the dialog shown last and lets its handler run. */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String lastDialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** What Glide was last asked to load into the view (its request names the model). */
    public static String glideLoad(View view) {
        return String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /** Taps the view of the screen whose text is the string res. */
    public static void tap(Activity activity, int res) {
        String text = activity.getString(res);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
