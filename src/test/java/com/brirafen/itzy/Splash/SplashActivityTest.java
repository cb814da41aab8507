/*
 * Checks that the splash screen closes on its own: after setup with an explicit intent it is still
 * open, and after two seconds of main-looper time it is finishing.
 */
package com.brirafen.itzy.Splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void closesItselfAfterShowingBriefly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        // idleFor advances the paused main looper's clock and runs the delayed messages due within
        // those two seconds; a longer splash delay would fail the last assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
