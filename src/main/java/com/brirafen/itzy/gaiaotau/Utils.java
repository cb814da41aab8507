package com.brirafen.itzy.gaiaotau;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small static helpers for the OTAU service and the server-setting fallback.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Bundled copy of the server setting (the lightStickControlFormat schema), used when the
     * server sends none.
     */
    private static final String SETTING_ASSET = "server_setting.json";

    /**
     * Formats bytes as "%02X " tokens for logs, e.g. {0xFF, 0x18, 0x00} gives "FF 18 00 ".
     */
    public static String getStringFromBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * Returns the text of the bundled server setting, or null when it cannot be read.
     */
    public static String loadSettingFromAsset(Context context) {
        try {
            InputStream in = context.getAssets().open(SETTING_ASSET);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "loadSettingFromAsset: " + e.getMessage());
            return null;
        }
    }
}
