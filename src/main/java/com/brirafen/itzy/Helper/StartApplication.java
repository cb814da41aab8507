/*
 * Application subclass that, at process start, initialises Firebase Analytics, registers a
 * locale-change receiver that onTerminate unregisters, and marks the code cache directory
 * read-only; it also holds a static firmware-check flag.
 */
package com.brirafen.itzy.Helper;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class StartApplication extends Application {

    private LocaleChangeReceiver localeChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseAnalytics.getInstance(this);

        localeChangeReceiver = new LocaleChangeReceiver ();
        registerReceiver(localeChangeReceiver, LocaleChangeReceiver.getIntentFilter());

        File codeCacheDir = getCodeCacheDir();
        codeCacheDir.setReadOnly();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(localeChangeReceiver);
    }

    public static boolean mIsCheckFirmwareVersionOnce = false;
}
