package com.qualcomm.libraries.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Stand-in for BLEService of the Qualcomm BLE library (no registry serves it), written from its
 * callers in this app: OtauBleService extends it.
 * <p>
 * It holds one GATT connection and reports its events to the abstract callbacks. The GATT
 * requests (notification set-up, read, write, write without response, MTU) go into a queue that
 * runs on the main thread, one request at a time: a request ends when its callback arrives
 * (onDescriptorWrite, onCharacteristicRead, onCharacteristicWrite, onMtuChanged), and the next one
 * then starts. A request that cannot be started is logged and dropped, and the next one starts at
 * once. The queue is emptied when the link goes down or a new connection starts.
 * <p>
 * Only the callbacks without a value parameter are overridden: Android puts the value into the
 * characteristic and its BluetoothGattCallback forwards the API 33 forms to them.
 */
public abstract class BLEService extends Service {

    private final String TAG = "BLEService";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION_UUID =
            Characteristics.getCharacteristicUUID("Client Characteristic Configuration");

    private boolean mShowDebugLogs = false;
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * One of the BluetoothProfile states: 0 disconnected, 1 connecting, 2 connected, 3
     * disconnecting.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private final Queue<Request> mRequests = new LinkedList<>();
    /**
     * The request waiting for its callback, null when none is.
     */
    private Request mCurrentRequest;
    /**
     * Runs the queue on the main thread, never inside the call that made the request. A caller may
     * make several requests in a row even when the GATT calls answer at once (as under
     * Robolectric), because the answers come only once the caller has returned.
     */
    private final Handler mRequestHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProcessRequests = new Runnable() {
        @Override
        public void run() {
            processRequests();
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (BLEService.this) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mBluetoothGatt = gatt;
                    mConnectionState = BluetoothProfile.STATE_CONNECTED;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    mRequests.clear();
                    mCurrentRequest = null;
                }
            }

            BLEService.this.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BLEService.this.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            endRequest(Request.READ);
            BLEService.this.onCharacteristicRead(gatt, characteristic, status);
            mRequestHandler.post(mProcessRequests);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            endRequest(Request.WRITE);
            BLEService.this.onCharacteristicWrite(gatt, characteristic, status);
            mRequestHandler.post(mProcessRequests);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceivedCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BLEService.this.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            endRequest(Request.NOTIFICATION);
            BLEService.this.onDescriptorWrite(gatt, descriptor, status);
            mRequestHandler.post(mProcessRequests);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            onRemoteRssiRead(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            endRequest(Request.MTU);
            onMTUChanged(gatt, mtu, status);
            mRequestHandler.post(mProcessRequests);
        }
    };

    /**
     * Checks that the device has Bluetooth.
     * @return true if a Bluetooth adapter exists, false otherwise.
     */
    protected boolean initialize() {
        final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (manager == null || manager.getAdapter() == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    protected void showDebugLogs(boolean show) {
        mShowDebugLogs = show;
    }

    /**
     * Opens a GATT connection to the device. Any earlier GATT client is closed first.
     * @return true if the connection attempt has started, false otherwise.
     */
    public boolean connectToDevice(BluetoothDevice device) {
        if (device == null) {
            Log.w(TAG, "connectToDevice: no device.");
            return false;
        }

        synchronized (this) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            mRequests.clear();
            mCurrentRequest = null;
            mDevice = device;
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
        }

        final BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);

        synchronized (this) {
            if (gatt == null) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                return false;
            }
            mBluetoothGatt = gatt;
        }

        return true;
    }

    /**
     * Connects again to the device of the current GATT client.
     * @return true if the connection attempt has started, false otherwise.
     */
    public boolean reconnectToDevice() {
        final BluetoothGatt gatt;

        synchronized (this) {
            gatt = mBluetoothGatt;
            if (gatt == null) {
                return false;
            }
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
        }

        return gatt.connect();
    }

    /**
     * Starts the disconnection, which onConnectionStateChange reports when done. The GATT client
     * is kept so that {@link #reconnectToDevice()} can use it.
     */
    protected void disconnectFromDevice() {
        final BluetoothGatt gatt;

        synchronized (this) {
            gatt = mBluetoothGatt;
            if (gatt == null) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                return;
            }
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
        }

        gatt.disconnect();
    }

    /**
     * @return one of the {@link BluetoothProfile} states STATE_DISCONNECTED (0), STATE_CONNECTING
     * (1), STATE_CONNECTED (2) or STATE_DISCONNECTING (3).
     */
    public synchronized int getConnectionState() {
        return mConnectionState;
    }

    public synchronized BluetoothDevice getDevice() {
        return mDevice;
    }

    protected synchronized BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        super.onDestroy();
    }

    /***********************************************************************************************
     *
     * REQUESTS: each returns true when the request is queued, false when there is no connection or
     * no such characteristic.
     *
     **********************************************************************************************/

    protected boolean requestMTUSize(int size) {
        return addRequest(new Request(Request.MTU, null, null, false, size));
    }

    /**
     * Turns the notifications of the characteristic on or off, on this side and in its Client
     * Characteristic Configuration descriptor.
     */
    protected boolean requestCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return characteristic != null && addRequest(new Request(Request.NOTIFICATION, characteristic, null, enable, 0));
    }

    protected boolean requestCharacteristicNotification(UUID characteristicUuid, boolean enable) {
        return requestCharacteristicNotification(findCharacteristic(characteristicUuid), enable);
    }

    /**
     * Reads the characteristic. On a device that needs it, the read makes Android start pairing.
     */
    protected boolean requestReadCharacteristicForPairing(UUID characteristicUuid) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicUuid);
        return characteristic != null && addRequest(new Request(Request.READ, characteristic, null, false, 0));
    }

    protected boolean requestWriteCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return characteristic != null && addRequest(new Request(Request.WRITE, characteristic, value, false, 0));
    }

    protected boolean requestWriteNoResponseCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return characteristic != null && addRequest(new Request(Request.WRITE_NO_RESPONSE, characteristic, value, false, 0));
    }

    /***********************************************************************************************
     *
     * CALLBACKS for the subclass, called from the BluetoothGattCallback
     *
     **********************************************************************************************/

    protected abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    protected abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onReceivedCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    protected abstract void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    protected abstract void onMTUChanged(BluetoothGatt gatt, int mtu, int status);

    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onRemoteRssiRead(BluetoothGatt gatt, int rssi, int status);

    /***********************************************************************************************
     *
     * QUEUE
     *
     **********************************************************************************************/

    private synchronized BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null || uuid == null) {
            return null;
        }

        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }

        Log.w(TAG, "Characteristic not found: " + uuid);
        return null;
    }

    private boolean addRequest(Request request) {
        synchronized (this) {
            if (mBluetoothGatt == null || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                Log.w(TAG, "Request " + request.type + " refused: not connected.");
                return false;
            }
            mRequests.add(request);
        }

        mRequestHandler.post(mProcessRequests);
        return true;
    }

    /**
     * Marks the current request as done if the callback that arrived is the one it waits for.
     */
    private synchronized void endRequest(int type) {
        if (mCurrentRequest != null && (mCurrentRequest.type == type
                || (type == Request.WRITE && mCurrentRequest.type == Request.WRITE_NO_RESPONSE))) {
            mCurrentRequest = null;
        }
    }

    /**
     * Starts the queued requests one after the other until one waits for its callback. A callback
     * that arrives inside the GATT call has already ended its request, so the loop goes on.
     */
    private synchronized void processRequests() {
        while (mCurrentRequest == null && !mRequests.isEmpty()) {
            mCurrentRequest = mRequests.poll();
            if (!execute(mCurrentRequest)) {
                Log.w(TAG, "Request " + mCurrentRequest.type + " could not be started.");
                mCurrentRequest = null;
            }
        }
    }

    private boolean execute(Request request) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return false;
        }

        if (mShowDebugLogs) {
            Log.d(TAG, "Execute request " + request.type
                    + (request.characteristic != null ? " on " + request.characteristic.getUuid() : ""));
        }

        switch (request.type) {
            case Request.NOTIFICATION:
                final BluetoothGattDescriptor descriptor = request.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION_UUID);
                if (descriptor == null || !gatt.setCharacteristicNotification(request.characteristic, request.enable)) {
                    return false;
                }
                descriptor.setValue(request.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);

            case Request.READ:
                return gatt.readCharacteristic(request.characteristic);

            case Request.WRITE:
            case Request.WRITE_NO_RESPONSE:
                request.characteristic.setWriteType(request.type == Request.WRITE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                request.characteristic.setValue(request.value);
                return gatt.writeCharacteristic(request.characteristic);

            case Request.MTU:
                return gatt.requestMtu(request.mtu);

            default:
                return false;
        }
    }

    private static final class Request {
        static final int NOTIFICATION = 0;
        static final int READ = 1;
        static final int WRITE = 2;
        static final int WRITE_NO_RESPONSE = 3;
        static final int MTU = 4;

        final int type;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;
        final boolean enable;
        final int mtu;

        Request(int type, BluetoothGattCharacteristic characteristic, byte[] value, boolean enable, int mtu) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
            this.enable = enable;
            this.mtu = mtu;
        }
    }
}
