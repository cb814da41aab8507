package com.brirafen.itzy.Common.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view vertically from currentY to targetY by setting its Y, so the view stays at
 * targetY when the animation ends (the touch handlers read getY() afterwards).
 */
public class ControlView_Animation extends Animation {

    private View mView;
    private float mCurrentY;
    private float mTargetY;

    public ControlView_Animation(View view, float currentY, float targetY) {
        mView = view;
        mCurrentY = currentY;
        mTargetY = targetY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.setY(mCurrentY + (mTargetY - mCurrentY) * interpolatedTime);
    }
}
