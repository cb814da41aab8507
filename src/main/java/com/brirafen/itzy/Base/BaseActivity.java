/*
 * Base activity for the app's screens. On creation it makes sure the process-wide Universal Image
 * Loader singleton is configured and keeps a reference to it. It also offers helpers that build
 * dialogs with the AlertDialogTheme style and show them at once. Each helper builds a new
 * AlertDialog.Builder on the activity passed in, which need not be this one, while button labels
 * come from this activity's strings. Most helpers make the dialog non-cancelable, so only a button
 * closes it. showAdminAlertView also toggles the test-server preference kept by GeneralHelper.
 */
package com.brirafen.itzy.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 기능: base Activity를 구현한 클래스 입니다.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and null before it. Every instance points to the same singleton.
     */
    public ImageLoader mImageLoader;
    /**
     * Static, so one list is shared by every activity in the process and outlives any single one.
     */
    public static ArrayList<Activity> actList = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so mImageLoader is ready before any subclass code that
        // follows its own super.onCreate call.
        loadImageLoader();
    }

    /**
     * Does nothing here. Subclasses may override it.
     */
    public void onFileDownloaded() {
    }

    /**
     * The OK listener is empty, so closing the dialog on click is its only effect. Because
     * setCancelable(false) is set, the back key and outside taps do not close it.
     */
    public void showAlertView(String title, String message, Activity activity) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                        new android.app.AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });


        alertDialog.create().show();

    }

    /**
     * Shows title and message inside the custom_alert_dialog layout instead of the builder's own
     * title and message. This is the one helper that leaves the dialog cancelable, so the back key
     * also closes it.
     */
    public void showAlertViewCenter(String title, String message, Activity activity) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent view. setView below attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

        TextView titleView = dialogView.findViewById(R.id.dialog_title);
        TextView messageView = dialogView.findViewById(R.id.dialog_message);

        titleView.setText(title);
        messageView.setText(message);

        alertDialog.setView(dialogView)
                .setTitle(null)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                        new android.app.AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        alertDialog.create().show();
    }

    /**
     * Same dialog as the three-argument showAlertView, except the caller's listener runs when OK
     * is pressed.
     */
    public void showAlertView(String title, String message, Activity activity, DialogInterface.OnClickListener onClickListener) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK),onClickListener);


        alertDialog.create().show();

    }

    /**
     * Adds a neutral button that flips the test-server setting. If the test server is in use, the
     * button switches to production, and otherwise it switches to test.
     */
    public void showAdminAlertView(String title, String message, Activity activity){
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                new android.app.AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Uses this activity, not the activity parameter, to reach the preferences. It is final
        // because both button listeners capture it.
        final GeneralHelper prefs = GeneralHelper.from(this);

        // Example: with the setting true, the neutral button calls setUseTestServerSetting(false).
        // The next time this dialog opens, it offers the opposite switch.
        if(prefs.getUseTestServerSetting()){
            alertDialog.setNeutralButton("프로덕션연동",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.setUseTestServerSetting(false);
                }
            });
        }else {
            alertDialog.setNeutralButton("테스트연동",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.setUseTestServerSetting(true);
                }
            });
        }
        alertDialog.create().show();
    }

    /**
     * Gives the same result as the four-argument showAlertView: one OK button running the caller's
     * listener, not cancelable.
     */
    public void showConfirmView(String title, String message, Activity activity, DialogInterface.OnClickListener onClickListener) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), onClickListener);

        alertDialog.create().show();

    }

    /**
     * Two buttons with labels chosen by the caller. Each press runs its own listener, and then the
     * dialog closes.
     */
    public void showConfirmView(String title, String message, Activity activity, String positiveBtn, DialogInterface.OnClickListener onClickPositiveListener, String negativeBtn, DialogInterface.OnClickListener onClickNegativeListener) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(positiveBtn, onClickPositiveListener)
                .setNegativeButton(negativeBtn, onClickNegativeListener);

        alertDialog.create().show();

    }

    /**
     * Like showAlertView with a listener, but no title is set.
     */
    public void showAlertViewNoTitle(String message, Activity activity, DialogInterface.OnClickListener onClickListener) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), onClickListener);

        alertDialog.create().show();

    }

    /**
     * Two-button variant with no title. The caller supplies both labels and both listeners.
     */
    public void showAlertViewNoTitle(String message, Activity activity, String positiveBtn, DialogInterface.OnClickListener onClickPositiveListener, String negativeBtn, DialogInterface.OnClickListener onClickNegativeListener) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(positiveBtn, onClickPositiveListener)
                .setNegativeButton(negativeBtn, onClickNegativeListener);

        alertDialog.create().show();

    }

    /**
     * 기능 : 이미지 로더를 초기화 한다.
     */
    private void loadImageLoader() {
        // The singleton can be configured only once per process. The first activity created sets
        // it up, and later ones skip this and reuse it.
        if (!ImageLoader.getInstance().isInited()) {
            // Memory and disk caching become the defaults for any display call that gives no
            // options of its own.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions).build();
            ImageLoader.getInstance().init(config);
        }

        // Set whether or not this call did the setup, so every activity gets a reference.
        mImageLoader = ImageLoader.getInstance();
    }
}
