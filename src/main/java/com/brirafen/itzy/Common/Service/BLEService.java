package com.brirafen.itzy.Common.Service;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Older light-stick link with a UART-style RX characteristic. Only the type of the fields
 * leService / mBleService / mLeService, which no code assigns; the light stick is driven through
 * OtauBleService instead.
 */
public interface BLEService {

    /**
     * The discovered GATT services, or null while no device is connected.
     */
    List<BluetoothGattService> getSupportedGattServices();

    /**
     * Writes one light-stick packet (FF, command, length, payload, FF) to the RX characteristic.
     */
    void writeRXCharacteristic(byte[] value);
}
