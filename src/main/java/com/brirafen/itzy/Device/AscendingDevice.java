/*
 * Orders devices by average RSSI from highest to lowest, so the strongest signal sorts first.
 */
package com.brirafen.itzy.Device;

import java.util.Comparator;

class AscendingDevice implements Comparator<Device>
{
    @Override
    public int compare(Device device1, Device device2)
    {
        return device2.getAvgRssi().compareTo(device1.getAvgRssi());
    }
}
