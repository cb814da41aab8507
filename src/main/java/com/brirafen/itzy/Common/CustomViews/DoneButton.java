package com.brirafen.itzy.Common.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The screens' confirm/next button, placed in layouts. The screens set its text, typeface, alpha,
 * visibility and enabled state themselves.
 */
public class DoneButton extends AppCompatButton {

    public DoneButton(Context context) {
        super(context);
    }

    public DoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
