// Stand-in for the VM-upgrade library's ResumePoints class (no registry serves that library),
// written from its callers in this app: the screens log getLabel(step) and GaiaUpgradeManager
// steps through the constants below.
package com.qualcomm.libraries.vmupgrade.codes;

/**
 * The steps of a VM upgrade, in order. The device reports the step to resume from in its sync
 * confirmation.
 */
public final class ResumePoints {

    /** The file is being sent. */
    public static final int DATA_TRANSFER = 0;
    /** The whole file has been sent and the device is checking it. */
    public static final int VALIDATION = 1;
    /** The device has checked the file and waits for the go-ahead to apply it. */
    public static final int TRANSFER_COMPLETE = 2;
    /** The device has rebooted on the new image and waits for the go-ahead to go on. */
    public static final int IN_PROGRESS = 3;
    /** The device waits for the go-ahead to keep the new image. */
    public static final int COMMIT = 4;

    private ResumePoints() {
    }

    public static String getLabel(int resumePoint) {
        switch (resumePoint) {
            case DATA_TRANSFER:
                return "DATA_TRANSFER";
            case VALIDATION:
                return "VALIDATION";
            case TRANSFER_COMPLETE:
                return "TRANSFER_COMPLETE";
            case IN_PROGRESS:
                return "IN_PROGRESS";
            case COMMIT:
                return "COMMIT";
            default:
                return "UNKNOWN";
        }
    }
}
