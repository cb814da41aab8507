/*
 * Shows a modal dialog with a single text field and OK and cancel buttons, and hands the typed
 * text to a TextEntryListener registered through setTextEntryListener. The listener is read only
 * when OK is tapped, so it may be set before or after showDialog as long as it is in place by
 * then.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;

import com.brirafen.itzy.R;

public class MyAlertDialog {
    private TextEntryListener textEntryListener;



    public void showDialog(Context context) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        
        builder.setTitle("관리자ID 입력");


        // 입력용 EditText를 추가합니다.
        final EditText inputEditText = new EditText(context);
        inputEditText.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        inputEditText.setBackgroundResource(R.drawable.underline_custom);

        int paddingInDp = 30; // 원하는 dp 값
        int paddingInPixels = convertDpToPixels(context, paddingInDp);

        inputEditText.setPadding(paddingInPixels, 0, paddingInPixels, 0);
        inputEditText.setGravity(Gravity.CENTER_VERTICAL);

        // With setCancelable(false) the back key and outside touches do not close the dialog; only
        // the two buttons do.
        builder.setView(inputEditText)
        .setCancelable(false);


        builder.setPositiveButton(context.getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 확인 버튼을 눌렀을 때의 동작을 정의합니다.
                // EditText의 텍스트를 얻을 수 있습니다.
                String enteredValue = inputEditText.getText().toString();
                // With no listener set, OK just closes the dialog and the typed text is discarded.
                if (textEntryListener != null) {
                    textEntryListener.onTextEntered(enteredValue);
                }
            }
        });

        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 취소 버튼을 눌렀을 때의 동작을 정의합니다.
                dialog.dismiss();
            }
        });




        AlertDialog dialog = builder.create();

        dialog.show();
    }


    private int convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 30 dp at density 2.625 gives
        // 78.75 + 0.5 = 79.25, so 79 px; at density 3.0 it gives 90 px.
        return (int) (dp * (metrics.density) + 0.5f);
    }

    public void setTextEntryListener(TextEntryListener listener) {
        this.textEntryListener = listener;
    }
}
