/*
 * A test screen that sends the seat statistics request many times and counts the server's replies.
 * Two text fields feed requestCount and sendInterval through text watchers. Start checks both
 * values, then runs a background thread that posts one request to the UI thread every sendInterval
 * milliseconds until sendCount reaches requestCount or threadStop is set. Each response adds to
 * successCount or failCount and shows the new total. Stop clears the flag, the counters and the
 * fields.
 */
package com.brirafen.itzy.Helper;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class APICallTester extends BaseActivity {
    private String appVersion = "";
    /**
     * Written by the text watcher on the UI thread and read by the worker loop, so it is volatile
     * so the loop sees new values.
     */
    private volatile int requestCount = 0;
    private int sendInterval = 0;
    /**
     * Only the worker thread increments this, and clickedTestStop zeroes it from the UI thread.
     * Start does not reset it, so after a finished run of 10, entering 15 sends only 5 more.
     */
    private volatile int sendCount = 0;
    /**
     * The response handler runs on the UI thread, so successCount and failCount are only changed
     * there.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * The worker checks this flag once per pass, so setting it ends the loop after the current
     * sleep.
     */
    private volatile Boolean threadStop = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_api_calltest);

        try {
            // Flags 0 asks for no extra package data. If the lookup fails, appVersion stays empty
            // and is sent that way as app_version.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion =  pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        refreshUI();
        DoneButton start_button = findViewById(R.id.test_start_button);
        DoneButton stop_button = findViewById(R.id.test_stop_button);

        start_button.setAlpha(1);
        stop_button.setAlpha(1);


        AutofitTextView interval_textview = findViewById(R.id.send_interval_textview);
        AutofitTextView send_textview = findViewById(R.id.request_count_textview);
        AutofitTextView sucess_textview = findViewById(R.id.response_sucesscount_textview);
        AutofitTextView fail_textview = findViewById(R.id.response_failcount_textview);

        final EditText interval_text = findViewById(R.id.send_interval_textfield);

        interval_text.setHint(this.getString(R.string.kSTRING_DIRECT_INVALID));
        // Keeps sendInterval in step with the field on every edit. Empty text, or a number beyond
        // the int range, maps to 0, which clickedTestStart rejects.
        interval_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    sendInterval = 0;
                } else {
                    try {
                        // A leading minus parses, so "-5" gives -5, which the start check rejects
                        // like 0. For example, "1000" gives 1000, which is one second between
                        // requests.
                        sendInterval = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        sendInterval = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        final EditText request_count_text = findViewById(R.id.request_count_textfield);

        request_count_text.setHint(this.getString(R.string.kSTRING_DIRECT_INVALID));
        // Keeps requestCount in step with the field on every edit. Empty text, or a number beyond
        // the int range, maps to 0, which clickedTestStart rejects.
        request_count_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    requestCount = 0;
                } else {
                    try {
                        requestCount = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        requestCount = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    public void refreshUI() {

        // 폰트는 아직 적용 x
        Typeface font_light = Typeface.createFromAsset(this.getAssets(), "fonts/light_font.otf");
        Typeface font_regular = Typeface.createFromAsset(this.getAssets(), "fonts/regular_font.otf");
        Typeface font_bold = Typeface.createFromAsset(this.getAssets(), "fonts/bold_font.otf");
    }

    @Override
    public void finish() {
        super.finish();
        // This comes after super.finish so the closing animation replaces the default one,
        // matching the opening animation set in onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /** Ends a run still going when the screen goes away, so no request touches its views after. */
    @Override
    protected void onDestroy() {
        threadStop = true;
        super.onDestroy();
    }

    /**
     * Checks requestCount before sendInterval, so only the first failing value gets an alert. Both
     * values must be above 0 before any thread starts.
     */
    public void clickedTestStart(View v) {
        threadStop = false;
        if(requestCount <= 0){
            this.showAlertViewNoTitle("Send Count 는 0보다 큰값을 입력해야 합니다.", this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return;
        }

        if(sendInterval <= 0){
            this.showAlertViewNoTitle("Send Interval 는 0보다 큰값을 입력해야 합니다.1000 은 1초입니다.", this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("민수's thread");

                // Both fields are read again on each pass. With requestCount 3 and interval 1000,
                // requests go out at about 0, 1 and 2 seconds. The loop ends after the third
                // sleep, when sendCount is 3.
                while (!threadStop && requestCount > sendCount) {
                    try {
                        // The request is started from the UI thread, and its response handler
                        // updates views there. It is counted here, so a busy UI thread cannot
                        // make the loop post more requests than requestCount.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every request carries these same fixed sample values, so only
                                // the app version changes between installs.
                                seatStatistics("1,1,1", "1구역 1열 1번", "1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,2,2,2,2,2,3,3,3,3,3,3,3,3,3,3,4", "2019-09-15", appVersion);
                            }
                        });
                        sendCount++;
                        // If the sleep is interrupted, the catch below logs it and the loop goes
                        // on to its next check.
                        Thread.sleep(sendInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Requests already posted to the UI thread still run after this. Their replies count up from
     * the zeroed totals.
     */
    public void clickedTestStop(View v) {
        threadStop = true;
        requestCount = 0;
        sendCount = 0;
        successCount = 0;
        failCount = 0;

        EditText request_count_text = findViewById(R.id.request_count_textfield);
        // setText fires the text watchers, which parse "0" and set requestCount and sendInterval
        // back to 0 as well.
        request_count_text.setText("0");
        EditText interval_text = findViewById(R.id.send_interval_textfield);
        interval_text.setText("0");
        AutofitTextView sucess_textview = findViewById(R.id.response_sucesscount_textview);
        sucess_textview.setText("0");
        AutofitTextView fail_textview = findViewById(R.id.response_failcount_textview);
        fail_textview.setText("0");
    }


    /**
     * Wraps APIClient.seatStatistics with a handler that counts successes and failures and shows
     * each new total in its text view.
     */
    private void seatStatistics(String seatData, String seatString, String controlData, String concertDate, String appVersion) {

        APIClient.seatStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                successCount ++;
                AutofitTextView sucess_textview = findViewById(R.id.response_sucesscount_textview);
                sucess_textview.setText(String.valueOf(successCount));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable e) {
                Log.d("jdoe","onFailure");
                failCount ++;
                AutofitTextView fail_textview = findViewById(R.id.response_failcount_textview);
                fail_textview.setText(String.valueOf(failCount));

                // Calling super keeps the library's default failure handling after the count is
                // updated.
                super.onFailure(statusCode, headers, error, e);
            }

            // A failure with no body or a JSON body arrives here; it counts as one failure too.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // Sends the JSON failure through the String overload so counting stays in one
                // place. String.valueOf turns a null body into the text "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), e);
            }
        }, seatData, seatString, controlData, concertDate, appVersion);
    }

}
