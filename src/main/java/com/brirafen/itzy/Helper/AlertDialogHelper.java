/*
 * Builds and shows an AlertDialog styled with AlertDialogTheme. One overload shows only a positive
 * button, and the other can also add a negative button.
 */
package com.brirafen.itzy.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brirafen.itzy.R;

public class AlertDialogHelper {
    public static void showAlertDialog(Context context, String title, String body, String okLabel, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(okLabel, okListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showAlertDialog(Context context, String title, String body, String okLabel, DialogInterface.OnClickListener okListener, String cancelLabel, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(okLabel, okListener);

        // The cancel button is added only when both its label and its listener are given.
        // Otherwise the dialog has just the OK button.
        if(cancelLabel != null && cancelListener != null){
            builder.setNegativeButton(cancelLabel, cancelListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
