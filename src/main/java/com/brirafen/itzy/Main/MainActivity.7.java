package com.brirafen.itzy.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.Toast;
import com.brirafen.itzy.AWS.AWSIOTEventCallback;
import com.brirafen.itzy.AWS.AWSIOTHandler;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV1UpdateActivity;
import com.brirafen.itzy.FirmwareUpdate.FirmwareV2UpdateActivity;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.json.JSONObject;

public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

//----------------------------------------------------------------------------------------------------------------------
    Intent intent;
    private String mFirmwareVersion;
    private String mServerVersion;

    Toast mToast;
    Context mContext;

    private AWSIOTHandler iot_handler;

//----------------------------------------------------------------------------------------------------------------------
    private class FirmwareInfo {
        private String name;
        private String path;
    }

    private String mFirmwareFileName;
    private String mFirmwareFilePath;
    /**
     * Takes Object but casts it to FirmwareInfo, so any other type throws ClassCastException. The
     * name and path are also kept in fields so they outlive the dialog.
     */
    private void showFirmwareInitializeUpdateDialog(Object fw_info) {
        String name = ((FirmwareInfo)fw_info).name;
        String path = ((FirmwareInfo)fw_info).path;

        mFirmwareFileName = ((FirmwareInfo)fw_info).name;
        mFirmwareFilePath = ((FirmwareInfo)fw_info).path;

        Logger.d("MainActivity", "call showFirmwareUpdateDialog1");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // The dialog cannot be cancelled, so the user must choose Yes or No. No closes it and does
        // nothing else.
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_ALERT_FIRMWARE_INIT))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 1010 Firmware Update

                        if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010){
                            Intent pnpUpdateIntent = new Intent(MainActivity.this, FirmwareV1UpdateActivity.class);
                            pnpUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            pnpUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            pnpUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            pnpUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            pnpUpdateIntent.putExtra("", true);
                            startActivity(pnpUpdateIntent);
                        }
                        else if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1020){
                            // 1020 Firmware Update
                            Intent firmwareUpdateIntent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            firmwareUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            firmwareUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            firmwareUpdateIntent.putExtra("", true);
                            startActivity(firmwareUpdateIntent);
                        }
                        else if(GeneralHelper.getInstance(MainActivity.this).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC){
                            // Nordic Firmware Update
                            Intent firmwareUpdateIntent = new Intent(MainActivity.this, FirmwareV2UpdateActivity.class);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_NAME", name);
                            firmwareUpdateIntent.putExtra("FIRMWARE_FILE_PATH", path);
                            firmwareUpdateIntent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                            firmwareUpdateIntent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                            firmwareUpdateIntent.putExtra("", true);
                            startActivity(firmwareUpdateIntent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


//----------------------------------------------------------------------------------------------------------------------
    public void loadPlayingPage() {
        String playing_html_content = "file:///android_asset/playing.html";
        mWebView.loadUrl(playing_html_content);
    }

    @Override
    public void callToJavaScript(String value) {
        // The value is placed inside single quotes in a javascript: URL and passed to the page's
        // changeState function.
        mWebView.loadUrl("javascript:changeState('"+value+"')");
    }

    /**
     * isConnected decides whether entering a concert runs the permission flow or starts AWS IoT.
     * isConnectedFully decides whether AWS commands are applied or only answered with a toast.
     */
    boolean isConnected;
    boolean isConnectedFully;

    @Override
    public void onCallFromJavaScript(String cmd) {
        Logger.d( "kang", cmd);
        if (cmd.equalsIgnoreCase("enter-concert")) {
            // When not connected, the reconnect prompt appears only if a last device is
            // remembered. Both of its buttons call checkPermission, so the prompt never prevents
            // the permission flow.
            if ( !isConnected ) {
                if (GeneralHelper.from(this).getLastDevice() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 연결.
                                    checkPermission();
                                }
                            })
                            .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 연결.
                                    checkPermission();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    checkPermission();
                }
            }
            else
            {
                // startAwsIot must run first. It calls disconnectAwsIot, which loads the poster
                // page, and loadPlayingPage then replaces that page.
                startAwsIot();
                loadPlayingPage();
            }
        }
        else if (cmd.equalsIgnoreCase("exit-concert")) {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (cmd.equalsIgnoreCase("enter-test-concert")) {
            // Any missing key or wrong type makes a get call throw JSONException. The outer catch
            // takes it, so nothing else happens for that response.
            APIClient.posterVersion(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        DownloadHelper.getInstance(MainActivity.this).loadSkinMetaData("main_skin_version.json");

                        // every field is read so that a missing key fails the whole response
                        response.getString("updated");
                        response.getString("imagePath");
                        response.getString("name");
                        response.getString("html");
                        response.getString("url");
                        response.getBoolean("showType");
                        response.getString("version");
                        response.getString("title");
                        response.getString("subtitle");
                        response.getString("startdate");
                        response.getString("enddate");
                        boolean testMode = response.getBoolean("testMode");
                        response.getString("testStartDate");
                        response.getString("testEndDate");
                        try {
                            // When test mode is off, confirming the dialog reloads the poster page
                            // with the current language. For example, lang "ko" gives posterUrl +
                            // "?lang=ko".
                            if (testMode == false)
                            {

                                showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TEST_END), MainActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.d("MainActivity", "confirm  test mode ended");
                                        String curLang = GeneralHelper.getInstance(mContext).getLanguage();
                                        String url = APIClient.getPosterUrl() + "?lang="+curLang;
                                        mWebView.loadUrl(url);
                                    }
                                });

                            } else {
                                // This repeats the enter-concert flow, including calling
                                // startAwsIot before loadPlayingPage.
                                if ( !isConnected ) {
                                    if (GeneralHelper.from(MainActivity.this).getLastDevice() != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                                        builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // 연결.
                                                        checkPermission();
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // 연결.
                                                        checkPermission();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else
                                    {
                                        MainActivity.this.checkPermission();
                                    }
                                }
                                else
                                {
                                    startAwsIot();
                                    loadPlayingPage();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The previous toast is cancelled first, so repeated failures replace the
                    // message instead of queuing up.
                    if(mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_ALERT_FAILED_NETWORK), Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
        else if (cmd.equalsIgnoreCase("exit-test-concert")) {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (cmd.equalsIgnoreCase("goto-firstpage")) {
            disconnectAwsIotAndGoFirstPage();
        }
    }


    /**
     * readLine drops line terminators, so lines are joined with no newline between them. For
     * example, "a\nb" becomes "ab". Returns null if the asset cannot be read.
     */
    private String getPlayingHtmlSourceFromAsset() {
        StringBuilder buf = new StringBuilder();

        InputStream json = null;
        try {
            json = getAssets().open("playing.html");
            if (json != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(json));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                return buf.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    private WebView mWebView;

    private void loadHtmlPage() {
        String playing_html_content = getPlayingHtmlSourceFromAsset();
        if (playing_html_content != null) {
            mWebView.loadDataWithBaseURL("file:///android_asset/", playing_html_content, "text/html", "UTF-8", null);
        } else {
            Toast.makeText(MainActivity.this, "html이 없습니다", Toast.LENGTH_LONG).show();
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public static Boolean getWhatKindOfNetwork(Context context) {
        Boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null)
            isConnected = true;

        return isConnected;
    }

//----------------------------------------------------------------------------------------------------------------------
    private void startAwsIot() {
        // Without a network, an alert is shown and no handler is created. Any existing handler is
        // also left as it is.
        if (!getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }

        // The previous handler is disconnected before a new one is made, so only one MQTT handler
        // is active at a time.
        disconnectAwsIot();

        iot_handler = new AWSIOTHandler(new AWSIOTEventCallback() {
            @Override
            public void onEvent(String cmd) {
                Logger.d("MainActivity", " AWS : " + cmd);

                // Until fully connected, every message only shows a "disconnected" toast.
                if ( !isConnectedFully )
                {
                    if(mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(MainActivity.this,  getString(R.string.kSTRING_CONTROL_DISCONNECTED), Toast.LENGTH_SHORT);
                    mToast.show();
                }
                else
                {
                    // Messages have the form word or word:n:... . String.split drops trailing
                    // empty strings, so "color:" becomes ["color"]. That fits no single-word
                    // command and is ignored. Empty fields in the middle are kept, so "color::5"
                    // becomes ["color","","5"] and is rejected by the loop below.
                    String arr[] = cmd.split(":");

                    // reject messages with an empty field
                    for( int inx = 0; arr.length > inx; inx ++) {
                        if ( arr[inx].length() == 0) {
                            Logger.d("MainActivity", "aws > 잘못된 메시지가 수신되었습니다.");
                            return;
                        }
                    }

                    // single-word commands
                    if ( arr.length == 1 )
                    {
                        if ( cmd.equalsIgnoreCase("turn on")) {
                            callToJavaScript("turn on");
                            doLedOn(null);
                        }
                        else if ( cmd.equalsIgnoreCase("turn off")) {
                            callToJavaScript("turn off");
                            doLedOff(null);
                        }
                        else if ( cmd.equalsIgnoreCase("party")) {
                            callToJavaScript("turn on");
                            doParty(null);
                        }
                        else if ( cmd.equalsIgnoreCase("twocolor")) {
                            callToJavaScript("turn on");
                            doTwoColor(null);
                        }
                        else if ( cmd.equalsIgnoreCase("candle")) {
                            callToJavaScript("turn on");
                            doCandle(null);
                        }
                        else if ( cmd.equalsIgnoreCase("colory")) {
                            callToJavaScript("turn on");
                            doTherapy(null);
                        }
                        else if ( cmd.equalsIgnoreCase("rainbow")) {
                            callToJavaScript("turn on");
                            doRainbow(null);
                        }
                    }
                    else if ( arr.length == 2 )
                    {
                        // With two fields, the page is told "turn on" even when the first word
                        // matches no command. The second field must be a decimal integer for
                        // parseInt.
                        callToJavaScript("turn on");
                        // color change
                        if ( arr[0].equalsIgnoreCase("color")) {
                            mService.requestColor(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("bright")) {
                            mService.requestBrightnessNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("party")) {
                            callToJavaScript("turn on");
                            doPartyNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("colory")) {
                            callToJavaScript("turn on");
                            doTherapyNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("candle")) {
                            callToJavaScript("turn on");
                            doCandleNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("twocolor")) {
                            callToJavaScript("turn on");
                            doTwoColorNew(Integer.parseInt(arr[1]));
                        }
                        else if ( arr[0].equalsIgnoreCase("rainbow")) {
                            callToJavaScript("turn on");
                            doRainbowNew(Integer.parseInt(arr[1]));
                        }

                    }
                    else if ( arr.length == 4 )
                    {
                        callToJavaScript("turn on");
                        // For example, "rgb:255:0:0" gives requestE6(255, 0, 0, 1). The fourth
                        // argument is always 1 in this form.
                        if ( arr[0].equalsIgnoreCase("rgb")) {
                            int r_value = Integer.parseInt(arr[1]);
                            int g_value = Integer.parseInt(arr[2]);
                            int b_value = Integer.parseInt(arr[3]);

                            mService.requestE6(r_value, g_value, b_value, 1);
                        }
                    }
                    else if ( arr.length == 6 )
                    {
                        callToJavaScript("turn on");

                        // rgbsm:r:g:b:s:t
                        if ( arr[0].equalsIgnoreCase("rgbsm")) {
                            int r = Integer.parseInt(arr[1]);
                            int g = Integer.parseInt(arr[2]);
                            int b = Integer.parseInt(arr[3]);
                            int s = Integer.parseInt(arr[4]);
                            int t = Integer.parseInt(arr[5]);

                            // t chooses E1 to E4. Any other t, such as 0 or 5, falls back to E6.
                            // For example, "rgbsm:255:0:0:10:2" gives requestE2(255, 0, 0, 10).
                            if ( t == 1 ) {
                                mService.requestE1(r, g, b, s);
                            }
                            else if ( t == 2 ) {
                                mService.requestE2(r, g, b, s);
                            }
                            else if ( t == 3 ) {
                                mService.requestE3(r, g, b, s);
                            }
                            else if ( t == 4 ) {
                                mService.requestE4(r, g, b, s);
                            }
                            else {
                                mService.requestE6(r, g, b, s);
                            }
                        }

                    }
                }
            }
        });
        iot_handler.startIoT(this);
    }

//----------------------------------------------------------------------------------------------------------------------
    public void disconnectAwsIot() {
        // The handler is set to null after disconnecting, so a second call skips the MQTT step.
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        // Disconnecting always returns the WebView to the poster page for the current language, if
        // the WebView exists.
        if ( mWebView != null) {
            String curLang = GeneralHelper.getInstance(mContext).getLanguage();
            String url = APIClient.getPosterUrl() + "?lang="+curLang;
            mWebView.loadUrl(url);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public void disconnectAwsIotAndGoFirstPage() {
        // This has the same body as disconnectAwsIot: disconnect MQTT, drop the handler, then load
        // the poster page with ?lang= set to the current language.
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if ( mWebView != null) {
            String curLang = GeneralHelper.getInstance(mContext).getLanguage();
            String url = APIClient.getPosterUrl() + "?lang="+curLang;
            mWebView.loadUrl(url);
        }
    }

}
