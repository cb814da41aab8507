/*
 * Checks in Robolectric that ControlView_Animation moves a view's Y from its start value to the
 * target as time passes, and leaves it exactly at the target once the duration has ended.
 */
package com.brirafen.itzy.Common.Animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlView_AnimationTest {

    @Test
    public void viewIsLeftAtTheTargetY() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setY(1800);
        ControlView_Animation animation = new ControlView_Animation(view, view.getY(), 1320);
        animation.setDuration(300);
        animation.initialize(100, 600, 100, 2000);
        animation.setStartTime(0);

        // Halfway through the 300 ms duration, halfway from 1800 to 1320 gives 1560.
        animation.getTransformation(150, new Transformation());
        assertEquals(1560f, view.getY(), 0.01f);
        animation.getTransformation(300, new Transformation());
        assertEquals(1320f, view.getY(), 0.01f);
    }
}
