package com.brirafen.itzy.Helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide Bluetooth helpers: the light-stick names to look for, removal of old bonds with
 * them, and reading service UUIDs out of advertisement data.
 */
public class BlueToothHelper {
    private static final String TAG = "BlueToothHelper";

    /**
     * Least significant half of the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB, which
     * 16-bit service UUIDs expand into.
     */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB = 0x0000000000001000L;

    private static BlueToothHelper instance;

    /**
     * Advertised names of the light sticks, compared case-insensitively. ConnectActivity sets them
     * from the server setting; until then the list is empty.
     */
    public ArrayList<String> searchNames = new ArrayList<String>();

    public static synchronized BlueToothHelper getInstance() {
        if (instance == null) {
            instance = new BlueToothHelper();
        }
        return instance;
    }

    /**
     * Removes the bond of every bonded device whose name is one of searchNames, so the next
     * connection pairs afresh. BluetoothDevice.removeBond is hidden API and is called by
     * reflection; a failure is only logged.
     */
    public void removeBonding() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            for (String searchName : searchNames) {
                if (searchName.equalsIgnoreCase(device.getName())) {
                    try {
                        device.getClass().getMethod("removeBond").invoke(device);
                        Log.d(TAG, "removeBond " + device.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lists the service UUIDs of the AD structures in advertisedData: types 0x02/0x03 carry
     * 16-bit UUIDs, types 0x06/0x07 128-bit UUIDs, both little-endian. A zero length ends the
     * data.
     */
    public List<UUID> parseUUIDs(byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<UUID>();
        int offset = 0;
        while (offset + 1 < advertisedData.length) {
            int length = advertisedData[offset] & 0xFF;
            if (length == 0) {
                break;
            }
            int type = advertisedData[offset + 1] & 0xFF;
            int start = offset + 2;
            int end = Math.min(offset + 1 + length, advertisedData.length);
            if (type == 0x02 || type == 0x03) {
                for (int i = start; i + 2 <= end; i += 2) {
                    long uuid16 = (advertisedData[i] & 0xFF) | ((advertisedData[i + 1] & 0xFF) << 8);
                    uuids.add(new UUID(BASE_UUID_MSB | (uuid16 << 32), BASE_UUID_LSB));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int i = start; i + 16 <= end; i += 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(advertisedData, i, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long leastSignificant = buffer.getLong();
                    long mostSignificant = buffer.getLong();
                    uuids.add(new UUID(mostSignificant, leastSignificant));
                }
            }
            offset += 1 + length;
        }
        return uuids;
    }
}
