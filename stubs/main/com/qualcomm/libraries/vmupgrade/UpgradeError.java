// Stand-in for the VM-upgrade library's UpgradeError class (no registry serves that library),
// written from its callers in this app: GaiaUpgradeManager builds it and OtauBleService passes it
// to the screens as Message.obj of UPGRADE_ERROR.
package com.qualcomm.libraries.vmupgrade;

/**
 * An error that ended a VM upgrade: its type and a code whose meaning depends on the type.
 */
public class UpgradeError {

    /** The device reported an error; the code is the device's error code. */
    public static final int DEVICE_ERROR = 1;
    /** The device refused a command; the code is the status of its acknowledgement. */
    public static final int ACK_FAILED = 2;
    /** The firmware file could not be read; the code is 0. */
    public static final int FILE_ERROR = 3;

    private final int mType;
    private final int mCode;

    public UpgradeError(int type, int code) {
        mType = type;
        mCode = code;
    }

    public int getType() {
        return mType;
    }

    public int getCode() {
        return mCode;
    }
}
