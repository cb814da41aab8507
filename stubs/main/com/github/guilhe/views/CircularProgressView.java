// Stand-in for com.github.guilhe.views.CircularProgressView (GuilhE circular-progress-view, no
// registry serves it), written from its callers in this app.
package com.github.guilhe.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ring that shows a progress of 0..100 as an arc drawn clockwise from the top over a background
 * ring. An animated change reports each step and, when it runs to its end, its final value to the
 * animation callback; a change that cancels a running animation reports nothing for it.
 */
public class CircularProgressView extends View {

    public interface OnProgressChangeAnimationCallback {
        void onProgressChanged(float progress);

        void onAnimationFinished(float progress);
    }

    private static final float MAX_PROGRESS = 100f;
    private static final long DEFAULT_ANIMATION_DURATION = 1000;
    private static final int BACKGROUND_ALPHA = 0x40;

    private float mProgress = 0;
    private int mProgressColor = Color.WHITE;
    private boolean mBackgroundAlphaEnabled = false;
    private OnProgressChangeAnimationCallback mCallback;
    private ValueAnimator mAnimator;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mStrokeWidth;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = 6 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        setProgress(progress, false, 0);
    }

    /**
     * Moves the progress to the given value, at once or animated over duration ms from the
     * current value. A running animation is cancelled first.
     */
    public void setProgress(int progress, boolean animate, long duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate) {
            mProgress = progress;
            invalidate();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
                if (mCallback != null)
                    mCallback.onProgressChanged(mProgress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled)
                    return;
                // Cleared before the callback, which may start the next animation.
                if (mAnimator == animator)
                    mAnimator = null;
                if (mCallback != null)
                    mCallback.onAnimationFinished(mProgress);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Takes the progress back to 0, cancelling a running animation.
     */
    public void resetProgress(boolean animate) {
        setProgress(0, animate, DEFAULT_ANIMATION_DURATION);
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    /**
     * When enabled the background ring is the progress colour made translucent; otherwise it is
     * light grey.
     */
    public void setBackgroundAlphaEnabled(boolean enabled) {
        mBackgroundAlphaEnabled = enabled;
        invalidate();
    }

    public void setProgressAnimationCallback(OnProgressChangeAnimationCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - mStrokeWidth;
        if (size <= 0)
            return;
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        mOval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

        if (mBackgroundAlphaEnabled)
            mBackgroundPaint.setColor((mProgressColor & 0x00FFFFFF) | (BACKGROUND_ALPHA << 24));
        else
            mBackgroundPaint.setColor(Color.LTGRAY);
        canvas.drawOval(mOval, mBackgroundPaint);

        mProgressPaint.setColor(mProgressColor);
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
    }
}
