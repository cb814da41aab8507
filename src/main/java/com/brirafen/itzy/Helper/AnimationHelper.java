package com.brirafen.itzy.Helper;

import android.view.View;

/**
 * Short property animations for the main and skin screens. Each one changes the view's own
 * property (alpha, translation, rotation), so the view keeps the end value afterwards.
 */
public class AnimationHelper {

    private static AnimationHelper instance;

    public static synchronized AnimationHelper getInstance() {
        if (instance == null)
            instance = new AnimationHelper();
        return instance;
    }

    /**
     * Fades the view from its current alpha to 1 (show) or 0 (hide) over duration ms; 0 ms hides
     * or shows it at once.
     */
    public void alphaAnimation(View view, boolean show, int duration) {
        view.animate().alpha(show ? 1.0f : 0.0f).setDuration(duration).start();
    }

    /**
     * Moves the view by translation, in pixels, from (fromX, fromY) to (toX, toY) over duration
     * ms. The argument order is fromX, toX, fromY, toY.
     */
    public void moveAnimation(View view, int fromX, int toX, int fromY, int toY, int duration) {
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.animate().translationX(toX).translationY(toY).setDuration(duration).start();
    }

    /**
     * Turns the view about its centre from the angle from to the angle to, in degrees.
     */
    public void rotateAnimation(View view, float from, float to, int duration) {
        view.setRotation(from);
        view.animate().rotation(to).setDuration(duration).start();
    }
}
