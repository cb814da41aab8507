package com.brirafen.itzy.OTAU;

import android.content.Context;

/**
 * Process-wide holder for the firmware update screen. FirmwareV2UpdateActivity creates it in
 * onCreate; the upgrade itself runs through OtauBleService, so nothing else is kept here.
 */
public class OtaUpdateManager {

    private static OtaUpdateManager mInstance;

    /**
     * The context is not used. Repeated calls keep the first instance.
     */
    public static void initialize(Context context) {
        if (mInstance == null)
            mInstance = new OtaUpdateManager();
    }
}
