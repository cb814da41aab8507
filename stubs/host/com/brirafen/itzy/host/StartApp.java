// The start of the app on this machine: Robolectric plays the phone, the server
// stand-in plays the server. Run from the project folder:
//   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.brirafen.itzy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirafen.itzy.Base.Constants;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the server stand-in on a free port, points the app's root server at it and runs the
 * manifest's launcher activity from onCreate, with the light-stick stand-in near the phone. The
 * host only does what Android does: it binds the BLE service, launches each activity the app
 * starts on top of the one before and resumes the one below when the top one finishes. It runs
 * the main looper until the splash has gone and the app shows a dialog (or 20 s have passed),
 * then prints the screen and writes target/start/main.png.
 * Not a test of the app: its name does not end in "Test", so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File PNG = Paths.get(System.getProperty("basedir", ""), "target", "start", "main.png").toFile();

    /** System.err reaches the console in every surefire setting. */
    private final PrintStream out = System.err;

    @Test
    public void start() throws Exception {
        ServerStandIn server = ServerStandIn.start(0);
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(ServerStandIn server) throws Exception {
        Constants.ROOT_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();

        // The BLE service the screens bind (ModelActivity.onCreate).
        OtauBleService service = Robolectric.setupService(OtauBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OtauBleService.class),
                service.onBind(new Intent(app, OtauBleService.class)));
        // A light stick (model 1020) near the phone, for the app's scans to find.
        LightStickStandIn.install(app, "1020", "ITZY LIGHT RING V2", "00:11:22:33:44:55");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(launch(launch));

        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                stack.peek().pause();
                stack.push(launch(started));
            } else if (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
            } else if (stack.size() == 1 && shownDialog() != null) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity top = stack.peek().get();
        Dialog dialog = shownDialog();
        out.println();
        out.println("=== " + top.getClass().getName() + "  (server stand-in " + server.baseUrl() + ")");
        out.println("--- window");
        printTexts(top.getWindow().getDecorView());
        if (dialog != null) {
            out.println("--- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        writePng(top.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView());
        out.println("--- picture: " + PNG.getPath());
        out.println();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Texts of the TextViews (Buttons too) under view that are on the screen and not covered by a
     * view drawn above them, in layout order.
     */
    private void printTexts(View view) {
        if (!view.isShown()) return;
        Rect rect = new Rect();
        if (view instanceof TextView && view.getGlobalVisibleRect(rect) && !covered(view, rect)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.println(view.getClass().getSimpleName() + ": " + text.toString().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Whether a later sibling of view or of one of its parents has an opaque background over rect. */
    private static boolean covered(View view, Rect rect) {
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                Rect aboveRect = new Rect();
                if (above.isShown() && above.getBackground() != null
                        && above.getBackground().getOpacity() == PixelFormat.OPAQUE
                        && above.getGlobalVisibleRect(aboveRect)
                        && aboveRect.contains(rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The window, and a shown dialog dimmed over it at its place on the screen. */
    private static void writePng(View window, View dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            // An alert dialog's window sits in the middle of the screen.
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f,
                    (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        PNG.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(PNG)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
