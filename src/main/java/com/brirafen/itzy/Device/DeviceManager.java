/*
 * Holds the process-wide list of scanned devices and picks the one with the strongest averaged
 * signal. Scan results arrive through insertDevice, which finds a device by case-insensitive
 * address or appends a new one, then records the RSSI sample on it. getBestDevice sorts strongest
 * first and drops devices that have fewer than 10 samples and an average below the mean of all
 * device averages. It then returns the top remaining device, or null if none remain. Every access
 * to the list locks on the list itself, and initialize must run before getInstance returns a
 * non-null manager.
 */
package com.brirafen.itzy.Device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DeviceManager {

    private  ArrayList<Device> mScanDevices = new ArrayList<Device>();
    private HashSet<String> mScanAddress = new HashSet<String>();

    private static DeviceManager mInstance;
    public static void initialize(Context context)
    {
        if (mInstance == null)
            mInstance = new DeviceManager();
    }

    public static DeviceManager getInstance()
    {
        return mInstance;
    }

    public void insertDevice(BluetoothDevice device, Integer rssi)
    {
        Log.d("DeviceManager", "InsertDevice : "+ device.getAddress());

        Device targetDevice = findDeviceWithDeviceId(device.getAddress());
        if (targetDevice == null) {
            targetDevice = new Device(device);

            synchronized (mScanDevices) {
                mScanDevices.add(targetDevice);
            }
        }
        // The sample is recorded outside the list lock; Device guards its own sample list.
        targetDevice.InsertRssi(rssi);
    }


    public Device findDeviceWithDeviceId(String deviceId)
    {
        Log.d("DeviceManager", "findDeviceWithDeviceId");
        synchronized (mScanDevices) {
            for (int i = 0; i < mScanDevices.size(); i++) {
                Device device = mScanDevices.get(i);
                if (device.getDeviceId().compareToIgnoreCase(deviceId) == 0) {
                    return device;
                }
            }
        }
        return null;
    }


    public void deleteDevice(Device device)
    {
        synchronized (mScanDevices) {
            mScanDevices.remove(device);
        }
    }

    public void deleteAll()
    {
        synchronized (mScanDevices) {
            mScanDevices.clear();
        }
    }


    public int calculateAvgRssiOfAllDevices()
    {
        Log.d("DeviceManager", "calculateAvgRssiOfAllDevices");
        Integer sum = 0;
        Integer avg = 0;
        synchronized (mScanDevices) {

            for (int i = 0; i < mScanDevices.size(); i++) {
                Device device = mScanDevices.get(i);
                Integer avgRssi = device.getAvgRssi();
                sum = sum + avgRssi;
            }
            // With no devices the sum stays 0, and 0 is returned instead of dividing by zero.
            if (mScanDevices.size()>0)
                return sum/mScanDevices.size();
            else
                return sum;
        }
    }


    public Device getBestDevice()
    {
        synchronized (mScanDevices) {
            Log.d("DeviceManager", "getBestDevice : " + mScanDevices.toString());
            Collections.sort(mScanDevices, new AscendingDevice());
        }

        // Iterating a snapshot lets devices be removed from mScanDevices inside the loop without
        // disturbing the iteration.
        ArrayList<Device> scanCopy = new ArrayList<Device>();
        synchronized (mScanDevices) {
            scanCopy.addAll(mScanDevices);
        }
        Integer avgRssi = calculateAvgRssiOfAllDevices();
        for(Device device: scanCopy)
        {
            // Example: averages -50, -70 and -90 give a mean of -70. The -90 device is dropped if
            // it has fewer than 10 samples. The -70 device stays because it is not below the mean.
            if ((device.getRssiArray().size() < 10) && (device.getAvgRssi() < avgRssi))
            {
                Log.d("SkipDevice", device.getAvgRssi().toString());
                synchronized (mScanDevices) {
                    mScanDevices.remove(device);
                }
            }

        }
        scanCopy.clear();

        Device bestDevice = null;
        synchronized (mScanDevices) {
            if (mScanDevices.size() > 0)
            {
                // After sorting, index 0 holds the highest remaining average.
                Collections.sort(mScanDevices, new AscendingDevice());
                bestDevice = mScanDevices.get(0);
                Log.d("BestDevice", bestDevice.getAvgRssi().toString());
            }
        }
        return bestDevice;
    }
}
