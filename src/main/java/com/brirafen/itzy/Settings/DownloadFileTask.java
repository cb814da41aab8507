/*
 * Wraps a one-shot background download: the constructor fixes the source URL, the target name and
 * the activity to notify, and startTask runs the transfer off the main thread.
 */
package com.brirafen.itzy.Settings;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brirafen.itzy.Base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL into app-private storage, then calls onFileDownloaded on the owning activity
 * once the file is written; a failed download calls nothing.
 */
public class DownloadFileTask {
    public static final String TAG = "DownloadFileTask";
    private String urlPath;
    private String fileName;
    private GetTask contentTask;
    private BaseActivity context;

    public DownloadFileTask(BaseActivity context, String urlPath, String fileName) {
        this.context = context;
        this.urlPath = urlPath;
        this.fileName = fileName;
    }

    public void startTask() {
        doRequest();
    }

    private void doRequest() {

        // A new GetTask is made for each request, because an AsyncTask instance can be executed
        // only once.
        contentTask = new GetTask();
        contentTask.execute();

    }

    private class GetTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                Log.d(TAG, "url = " + urlPath);
                URL url = new URL(urlPath);
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                // The whole body is buffered in memory before anything is written, so a read that
                // fails midway leaves no partial file behind.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (BufferedInputStream bis = new BufferedInputStream(is)) {
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        out.write(current);
                    }
                }
                try {
                    // Slashes are removed because openFileOutput accepts only a plain name without
                    // path separators; for example, "skin/bg.png" is saved as "skinbg.png".
                    String localName = fileName.replace("/", "");
                    try (FileOutputStream fileOutput = context.openFileOutput(localName, Context.MODE_PRIVATE)) {
                        fileOutput.write(out.toByteArray());
                    }
                    // Only a written file counts as downloaded; any failure leaves the result null.
                    return localName;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Connection and read errors, including a malformed URL, end here and fall through
                // to the null result.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the activity's callback may update views directly.
            if (result != null) context.onFileDownloaded();
        }
    }
}
