/*
 * Shows a full-screen translucent dialog with a wheel picker over a dimmed background, listing the
 * given strings under a title. Tapping confirm passes the index of the wheel's current item to the
 * listener as the which argument, then closes the dialog. Only the four-argument constructor
 * builds the layout; the one-argument form leaves the dialog without content.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.itzy.R;

import java.util.ArrayList;

public class Stadium_Picker_Dialog  extends Dialog {
    private Context mContext;
    private String mTitle = "";
    private String mContent;
    private ArrayList<String> mStadiumArray = new ArrayList<>();
    private TextView mContentView;
    private Button mConfirmButton;
    private TextView mTitleView;
    private DialogInterface.OnClickListener mConfirmListener;


    public Stadium_Picker_Dialog(Context context)
    {
        super(context);
        mContext = context;
    }
    /**
     * Wheel positions follow the order of items, so the caller can map the confirmed index back
     * with items.get(which).
     */
    public Stadium_Picker_Dialog(final Context context, String title, ArrayList<String> items, DialogInterface.OnClickListener confirmListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mTitle = title;
        mStadiumArray = items;
        this.mConfirmListener = confirmListener;
        initLayout();

    }


    private void initLayout()
    {
        // New LayoutParams replace the window's attributes; FLAG_DIM_BEHIND with a dimAmount of
        // 0.8 darkens whatever lies behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // The font asset must exist at this path, or createFromAsset throws while the dialog is
        // being constructed.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/regular_font.otf");

        setContentView(R.layout.dialog_stadium_picker);
        final WheelPicker typeWheel = findViewById(R.id.stadium_select_wheel);
        typeWheel.setTypeface(type);
        typeWheel.setItemTextSize(60);
        typeWheel.setData(mStadiumArray);
        typeWheel.setSelectedItemTextColor(Color.parseColor("#FFFFFFFF"));
        typeWheel.setItemTextColor(Color.parseColor("#FF7DECFC"));
        typeWheel.setItemSpace(20);
        typeWheel.setVisibleItemCount(2);

        mTitleView = findViewById(R.id.stadium_title);
        mTitleView.setText(mTitle);

        mConfirmButton = findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConfirmListener != null) {
                    // The listener runs before dismiss, so it still sees the dialog showing; with
                    // no listener the button only closes the dialog.
                    mConfirmListener.onClick(Stadium_Picker_Dialog.this, typeWheel.getCurrentItemPosition());
                }
                dismiss();
            }
        });
    }
}
