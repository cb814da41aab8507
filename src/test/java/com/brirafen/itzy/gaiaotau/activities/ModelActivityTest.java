/*
 * Tests how ModelActivity receives messages from OtauBleService, using a minimal subclass that
 * records the payload of each connection-state message. A real service instance is created with
 * Robolectric and its binder is registered on the shadow application, so the activity's bind
 * reaches that instance once the main looper is idled. The tests then drive the service's
 * connection and check which states the screen receives, and in which lifecycle states it receives
 * none.
 */
package com.brirafen.itzy.gaiaotau.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelActivityTest {

    /**
     * The smallest screen on ModelActivity: it keeps the connection states handed to it.
     */
    public static class StateScreen extends ModelActivity {
        final List<Object> states = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, because a theme has to be in place before
            // any content view is inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void handleMessageFromService(Message msg) {
            if (msg.what == OtauBleService.MessageType.CONNECTION_STATE_HAS_CHANGED) {
                // msg.obj carries the state as a boxed Integer, which is why the lists below
                // compare equal to BluetoothProfile constants.
                states.add(msg.obj);
            }
        }

        /**
         * The bind callbacks do nothing; the tests read mService directly.
         */
        @Override
        protected void onServiceConnected() {
        }

        @Override
        protected void onServiceDisconnected() {
        }
    }

    private OtauBleService bindableService() {
        Context context = RuntimeEnvironment.getApplication();
        OtauBleService service = Robolectric.setupService(OtauBleService.class);
        // Maps the service's component name to the binder from onBind, so a bindService for
        // OtauBleService is answered with this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, OtauBleService.class),
                service.onBind(new Intent(context, OtauBleService.class)));
        return service;
    }

    @Test
    public void screenReceivesConnectionStatesOfTheBoundService() {
        OtauBleService service = bindableService();
        StateScreen screen = Robolectric.buildActivity(StateScreen.class).setup().get();
        // The service connection is delivered through the main looper, so it is idled before
        // mService is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, screen.mService);

        BluetoothDevice device = ((BluetoothManager) screen.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        screen.mService.connectToDevice(device);
        // The shadow device reports the GATT link as connected; STATE_CONNECTING is expected
        // before it, from connectToDevice.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.<Object>asList(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED), screen.states);
        assertEquals(BluetoothProfile.STATE_CONNECTED, screen.mService.getConnectionState());
    }

    @Test
    public void onlyTheScreenInFrontReceivesMessages() {
        OtauBleService service = bindableService();
        ActivityController<StateScreen> controller = Robolectric.buildActivity(StateScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A paused screen records nothing, and the states are not held back for later either:
        // after resume only the second disconnect's two states appear.
        controller.pause();
        service.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().states.isEmpty());

        controller.resume();
        service.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED), controller.get().states);

        // Cleared so the last check sees only what arrives after destroy.
        controller.get().states.clear();
        controller.pause().stop().destroy();
        service.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().states.isEmpty());
    }
}
