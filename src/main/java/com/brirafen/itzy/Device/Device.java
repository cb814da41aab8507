/*
 * Wraps a scanned Bluetooth device, identified by its address, and keeps every RSSI sample it has
 * reported together with their integer mean. Each new sample is appended, the mean is recomputed
 * over all samples so far, and the list is then re-sorted ascending. Each of those steps runs
 * under a lock on the sample list itself.
 */
package com.brirafen.itzy.Device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;

public class Device implements Cloneable {

    private BluetoothDevice device;
    private Integer mAvgRssi;
    private String deviceId;
    private ArrayList<Integer> mRssiArray = new ArrayList<>();

    public Device(BluetoothDevice _device)
    {
        device = _device;
        deviceId = _device.getAddress();
    }

    public BluetoothDevice getBleDevice() {
        return device;
    }

    public void setBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getAvgRssi() {
        return mAvgRssi;
    }

    public void setAvgRssi(Integer mAvgRssi) {
        this.mAvgRssi = mAvgRssi;
    }

    public ArrayList<Integer> getRssiArray() {
        return mRssiArray;
    }


    public void InsertRssi(Integer rssi)
    {
        synchronized (mRssiArray)
        {
            mRssiArray.add(rssi);
        }
        mAvgRssi = CalculateAvgRssi();
        synchronized (mRssiArray)
        {
            Collections.sort(mRssiArray);
        }

    }

    public Integer CalculateAvgRssi()
    {
        synchronized (mRssiArray) {
            // With no samples the mean is 0 rather than a division by zero.
            if (mRssiArray == null || mRssiArray.isEmpty())
                return 0;
            Integer sum = 0;

            for (Integer rssi : mRssiArray) {
                sum = sum + rssi;
            }
            // Integer division truncates toward zero: samples -61 and -62 sum to -123, and -123/2
            // gives -61.
            return sum/mRssiArray.size();
        }
    }
}
