package com.brirafen.itzy.Common.Utility;

import android.util.Log;

import com.brirafen.itzy.Base.Constants;

/**
 * Debug logging for the main screen. Messages go to android.util.Log only while Constants.DEBUG
 * is true, so a release build (DEBUG false) logs nothing through here.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (Constants.DEBUG)
            Log.d(tag, msg);
    }
}
