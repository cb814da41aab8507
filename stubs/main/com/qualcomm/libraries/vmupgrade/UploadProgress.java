// Stand-in for the VM-upgrade library's UploadProgress class (no registry serves that library),
// written from its callers in this app: GaiaUpgradeManager builds one per data packet,
// OtauBleService stamps the elapsed time with setTime and the firmware screen reads getPercentage.
package com.qualcomm.libraries.vmupgrade;

/**
 * How much of the firmware file has been sent, in percent, and the time spent so far.
 */
public class UploadProgress {

    private final double mPercentage;
    private long mTime;

    public UploadProgress(double percentage) {
        mPercentage = percentage;
    }

    public double getPercentage() {
        return mPercentage;
    }

    /**
     * @param time milliseconds since the transfer started.
     */
    public void setTime(long time) {
        mTime = time;
    }
}
