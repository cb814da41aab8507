// Stand-in for io.feeeei.circleseekbar.CircleSeekBar (feeeei CircleSeekbar, no registry serves
// it), written from its callers in this app.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular slider. The value runs clockwise from the top of the ring, 0..255 (each value the app
 * reads from it, red, green, blue and speed, is sent as one byte). Touching or dragging on the
 * view moves the value to the angle of the touch and reports it to the listener.
 */
public class CircleSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);
    }

    private static final int MAX_PROCESS = 255;

    private int mCurProcess = 0;
    private OnSeekBarChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mStrokeWidth;
    private float mThumbRadius;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStrokeWidth = 6 * density;
        mThumbRadius = 10 * density;

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setColor(Color.LTGRAY);

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);

        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the value from code and redraws; the listener is only told of changes made by touch.
     */
    public void setCurProcess(int curProcess) {
        mCurProcess = curProcess;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f - mThumbRadius;
        if (radius <= 0)
            return;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mOval, mTrackPaint);

        float sweep = 360.0f * mCurProcess / MAX_PROCESS;
        canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);

        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling or dragging parent from taking the rest of the gesture.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2.0f;
                float dy = event.getY() - getHeight() / 2.0f;
                // 0 degrees at the top, growing clockwise.
                double degrees = Math.toDegrees(Math.atan2(dx, -dy));
                if (degrees < 0)
                    degrees += 360;
                int process = (int) Math.round(degrees / 360.0 * MAX_PROCESS);
                if (process != mCurProcess) {
                    mCurProcess = process;
                    invalidate();
                    if (mListener != null)
                        mListener.onChanged(this, mCurProcess);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
