package com.qualcomm.libraries.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Stand-in for BLEUtils of the Qualcomm BLE library (no registry serves it), written from its
 * callers in this app: OtauBleService puts these names into its log lines.
 */
public final class BLEUtils {

    private BLEUtils() {
    }

    /**
     * @param state a bond state of {@link BluetoothDevice}.
     * @return the name of that state, "UNKNOWN" for any other value.
     */
    public static String getBondStateName(int state) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * @param status a GATT status of {@link BluetoothGatt}.
     * @param withValue true to follow the name with the value in brackets.
     * @return the name of that status, "UNKNOWN" for any other value.
     */
    public static String getGattStatusName(int status, boolean withValue) {
        String name;
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                name = "GATT_SUCCESS";
                break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                name = "GATT_READ_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                name = "GATT_WRITE_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                name = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                name = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                name = "GATT_INVALID_OFFSET";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                name = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                name = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                name = "GATT_CONNECTION_CONGESTED";
                break;
            case BluetoothGatt.GATT_FAILURE:
                name = "GATT_FAILURE";
                break;
            default:
                name = "UNKNOWN";
                break;
        }

        return withValue ? name + " (" + status + ")" : name;
    }
}
