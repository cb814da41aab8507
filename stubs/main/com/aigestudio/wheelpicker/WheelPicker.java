// Stand-in for com.aigestudio.wheelpicker.WheelPicker (AigeStudio WheelPicker, no registry serves
// it), written from its callers in this app.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle row, drawn in the selected
 * colour, with the neighbouring items above and below it. Dragging up or down moves the
 * selection one item per row height; on release the wheel settles on the item in the middle.
 * Sizes are in pixels.
 */
public class WheelPicker extends View {

    private List mData = new ArrayList();
    private int mSelectedPosition = 0;

    private int mItemTextColor = Color.GRAY;
    private int mSelectedItemTextColor = Color.BLACK;
    private int mItemSpace;
    private int mVisibleItemCount = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Distance the items are dragged away from the selected position, in pixels.
    private float mScrollOffset = 0;
    private float mLastTouchY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        mItemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the items of data (their toString()). A selected position past the end of the new
     * data goes back to 0.
     */
    public void setData(List data) {
        mData = data;
        if (mSelectedPosition >= mData.size())
            mSelectedPosition = 0;
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mSelectedPosition;
    }

    public void setSelectedItemPosition(int position) {
        mSelectedPosition = position;
        mScrollOffset = 0;
        invalidate();
    }

    public void setItemTextSize(int size) {
        mPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    /**
     * Space between two items.
     */
    public void setItemSpace(int space) {
        mItemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.descent - fm.ascent + mItemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : mData)
            textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(getItemHeight() * mVisibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // Baseline that centres a line of text on a given y.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // One extra row on each side covers the rows that slide in while dragging.
        int half = mVisibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = mSelectedPosition + i;
            if (position < 0 || position >= mData.size())
                continue;
            mPaint.setColor(i == 0 ? mSelectedItemTextColor : mItemTextColor);
            float y = centerY + i * itemHeight + mScrollOffset;
            canvas.drawText(String.valueOf(mData.get(position)), centerX, y + baselineShift, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the rest of the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                mLastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = getItemHeight();
                mScrollOffset += event.getY() - mLastTouchY;
                mLastTouchY = event.getY();
                // Dragging down brings earlier items to the middle, dragging up later ones.
                while (mScrollOffset > itemHeight / 2 && mSelectedPosition > 0) {
                    mSelectedPosition--;
                    mScrollOffset -= itemHeight;
                }
                while (mScrollOffset < -itemHeight / 2 && mSelectedPosition < mData.size() - 1) {
                    mSelectedPosition++;
                    mScrollOffset += itemHeight;
                }
                // At either end of the list the wheel goes no further than half a row.
                mScrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mScrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                mScrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
