package com.brirafen.itzy.Helper;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads, writes and downloads the files the app keeps in its private files directory
 * (seat.json, main_skin_version.json, members_skin_version.json, playing.html, skin images and
 * firmware images). Everything is stored flat under getFilesDir() with the name the caller gives.
 * doDownload and fetchDataFromUrl block, so they are called from background threads.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    private static DownloadHelper instance;
    private Context mContext;

    private DownloadHelper() {
    }

    /**
     * Returns one shared instance. It works on the application context of the latest caller,
     * which is the same for every caller in one process.
     */
    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Parses files/fileName as a JSON object. Gives null when the file is missing, unreadable or
     * not a JSON object; callers take null as "no local copy".
     */
    public JSONObject loadSkinMetaData(String fileName) {
        try {
            InputStream in = new FileInputStream(new File(mContext.getFilesDir(), fileName));
            return new JSONObject(readText(in));
        } catch (IOException | JSONException e) {
            Log.d(TAG, "loadSkinMetaData " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the bundled asset fileName as a JSON object, or gives null when it is missing or
     * invalid.
     */
    public JSONObject loadSkinMetaDataFromAssets(String fileName) {
        try {
            return new JSONObject(readText(mContext.getAssets().open(fileName)));
        } catch (IOException | JSONException e) {
            Log.d(TAG, "loadSkinMetaDataFromAssets " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces files/fileName with data.
     */
    public void writeFile(byte[] data, String fileName) throws IOException {
        OutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), fileName));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * GETs url and saves the body as files/fileName. Throws when the URL is invalid, the server
     * answers with an error status or the transfer breaks; a broken transfer leaves no partial
     * file behind.
     */
    public void doDownload(String url, String fileName) throws IOException {
        Log.d(TAG, "doDownload " + url + " -> " + fileName);
        File file = new File(mContext.getFilesDir(), fileName);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs url and gives the body as text. Throws when the server answers with an error status.
     */
    public String fetchDataFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Deletes files/fileName, so the next check finds no local copy.
     */
    public void removeLocalVersion(String fileName) {
        new File(mContext.getFilesDir(), fileName).delete();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
