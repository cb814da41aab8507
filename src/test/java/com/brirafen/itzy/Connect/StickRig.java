package com.brirafen.itzy.Connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.host.LightStickStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the tests with the light stick: a stick in range and the connect screen as
 * MainActivity opens it.
 */
public final class StickRig {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";

    private StickRig() {
    }

    /**
     * What MainActivity has done before it opens the connect screen: the server setting parser
     * made and the permissions the scan needs granted. Use with ScreenRule, which makes the BLE
     * service bindable.
     */
    public static void prepare() {
        ServerSettingParser.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** prepare(), and a stick of the model in range advertising the default search name. */
    public static LightStickStandIn install(String model) {
        prepare();
        return LightStickStandIn.install(RuntimeEnvironment.getApplication(), model, "ITZY LIGHT RING V2", ADDRESS);
    }

    /**
     * ConnectActivity started as MainActivity.openConnectActivity(address) starts it. Frames come
     * every 16 ms of the looper clock: the screen's progress ring restarts itself while it
     * connects, and in Robolectric's default frame mode each restart advances the clock at once,
     * so idling would never end.
     */
    public static ConnectActivity openConnect(String address) {
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class);
        if (address != null) {
            intent.putExtra("REQUEST_DEVICE_ADDRESS", address);
        }
        intent.putExtra("", false);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper in 20 ms steps of its clock until the condition holds, for up to 10 s
     * of that clock. Steps, not one idle: while a view waits for its layout, a barrier holds the
     * other messages back until the next frame, which comes only when the clock moves.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleFor(20);
        }
        assertTrue("not reached in 10 s", condition.getAsBoolean());
    }

    public static void idle() {
        for (int i = 0; i < 10; i++) {
            idleFor(20);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
