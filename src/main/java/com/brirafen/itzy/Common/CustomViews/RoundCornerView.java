/*
 * Draws a filled rounded rectangle over the whole view in one color, white until
 * setBackgroundColor is called. The overridden setBackgroundColor stores the color for onDraw
 * instead of setting a view background.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerView extends View {
    private Paint mPaint;
    private RectF mRectF;
    private int mBackgroundColor;

    public RoundCornerView(Context context) {
        super(context);
        init();
    }

    public RoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectF = new RectF();
        mBackgroundColor = Color.WHITE; // 기본 배경 색상 설정
    }

    // 배경 색상 설정 메서드
    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the View's own background drawable stays as it was; only the
        // rectangle drawn in onDraw changes color.
        mBackgroundColor = color;
        invalidate(); // 색상 변경 시 다시 그리기
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor); // 설정된 배경 색상 사용

        mRectF.set(0, 0, getWidth(), getHeight());
        // The radius of 16 is in pixels, so the corners look smaller on denser screens.
        canvas.drawRoundRect(mRectF, 16, 16, mPaint); // 둥근 모서리의 반지름을 16으로 설정
    }
}
