package com.brirafen.itzy.Common.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view horizontally from currentX to targetX by setting its X, so the view stays at
 * targetX when the animation ends (the touch handlers read getX() afterwards).
 */
public class LeftView_Animation extends Animation {

    private View mView;
    private float mCurrentX;
    private float mTargetX;

    public LeftView_Animation(View view, float currentX, float targetX) {
        mView = view;
        mCurrentX = currentX;
        mTargetX = targetX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.setX(mCurrentX + (mTargetX - mCurrentX) * interpolatedTime);
    }
}
