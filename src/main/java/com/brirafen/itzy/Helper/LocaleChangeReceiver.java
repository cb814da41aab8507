package com.brirafen.itzy.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * Follows a change of the system language. The app picks its texts by
 * Locale.getDefault().getLanguage() each time it needs them (GeneralHelper.getLanguage: the
 * ?lang= of the poster and web pages, the skin member names), so the default locale is set to the
 * new system locale here.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        if (locale != null)
            Locale.setDefault(locale);
    }
}
