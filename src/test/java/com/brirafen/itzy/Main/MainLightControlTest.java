package com.brirafen.itzy.Main;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The bottom panel's manual light control through MainActivity and a linked stick.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLightControlTest {

    @Rule
    public final ScreenRule app = new ScreenRule();

    /** Touches a circle slider at (x, y), given as fractions of its size. */
    private static void touch(View slider, float x, float y) {
        // Down and up use the same time and point, giving a tap with no movement between them.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Fractions scale by the view's laid-out size, so (1, 0.5) lands on the midpoint of
            // the right edge.
            MotionEvent event = MotionEvent.obtain(now, now, action, slider.getWidth() * x, slider.getHeight() * y, 0);
            slider.dispatchTouchEvent(event);
            // recycle hands each obtained event back to the platform's pool once it has been
            // dispatched.
            event.recycle();
        }
    }

    @Test
    public void panelSendsItsSlidersAndButtonsToTheStick() throws Exception {
        LinkedMain linked = new LinkedMain(app, "NORDIC");
        MainActivity main = linked.main;

        // right, bottom, left and top right of the ring: 64, 128, 191 and 32 of 255
        touch(main.findViewById(R.id.slider_red), 1, 0.5f);
        touch(main.findViewById(R.id.slider_green), 0.5f, 1);
        touch(main.findViewById(R.id.slider_blue), 0, 0.5f);
        touch(main.findViewById(R.id.slider_speed), 1, 0);
        // Blue at the left edge reads 191, which is BF in the packets below; the touches
        // themselves send nothing, as the empty list shows.
        assertEquals("191", ((TextView) main.findViewById(R.id.textview_blue)).getText().toString());
        assertEquals(Collections.emptyList(), linked.received());

        ((SeekBar) main.findViewById(R.id.control_color_slider)).setProgress(5);
        ((SeekBar) main.findViewById(R.id.control_brightness_slider)).setProgress(7);
        // From here each action's expected entries follow in call order; the trailing comments in
        // the list name the action each group belongs to.
        main.onClickLedOn(null);
        main.onClickLedOff(null);
        main.onClickParty(null);
        main.onClickTherapy(null);
        main.onClickCandle(null);
        main.onClickTwoColor(null);
        main.onClickRainbow(null);
        main.onClickRGBSM1(null);
        main.onClickRGBSM2(null);
        main.onClickRGBSM3(null);
        main.onClickRGBSM4(null);
        main.onClickRGBON(null);
        main.doLedOn(null);
        main.doRGB(null);
        // The slider values 40 80 BF 20 recur in each RGB preset packet, and the first three recur
        // in doRGB's packet, so these buttons send the sliders as they were set above.
        assertEquals(Arrays.asList(
                "", "",                                     // colour 5, brightness 7
                "FF E6 04 FF FF FF 01 FF", "",              // LED on: white, brightness 10
                "", "", "", "", "", "",                     // off, party, therapy, candle, two colour, rainbow
                "FF E1 04 40 80 BF 20 FF",
                "FF E2 04 40 80 BF 20 FF",
                "FF E3 04 40 80 BF 20 FF",
                "FF E4 04 40 80 BF 20 FF",
                "FF E6 04 40 80 BF 20 FF",
                "", "FF 13 01 0A FF",                       // doLedOn
                "FF A9 03 40 80 BF FF"), linked.received());
    }

    @Test
    public void musicPresetSendsItsMelodyHalfASecondApartThenPlaysIt() throws Exception {
        LinkedMain linked = new LinkedMain(app, "NORDIC");
        // The first melody packet, E7, goes out at once; the rest follow on a timer.
        linked.main.doPushMusic1(null);
        assertEquals(Collections.singletonList("FF E7 32 13 04 11 03 12 03 13 04 11 03 12 03 13 03 FF"), linked.received());

        String[] next = {
                "FF E8 32 0C 03 0D 03 0E 03 0F 03 10 03 11 03 12 03 FF",
                "FF E9 32 11 04 0F 03 10 03 11 04 0A 03 0B 03 0C 03 FF",
                "FF EA 32 0D 03 0C 03 0B 03 0C 03 0F 03 0E 03 0F 03 FF",
                "FF EB 32 0D 04 0F 03 0E 03 0D 04 0C 03 0B 03 0C 03 FF",
                "FF EC 32 0B 03 0A 03 0B 03 0C 03 0D 03 0E 03 0F 03 FF",
                "FF ED 32 0D 04 0F 03 0E 03 0F 04 0E 03 0F 03 10 03 FF",
                "FF EE 32 0F 03 FF",
                ""};                                        // EF: play
        for (String packet : next) {
            // Idling 499 ms yields nothing and one more millisecond yields exactly one packet,
            // fixing the gap at 500 ms for each of E8 through EE and the final play entry.
            StickRig.idleFor(499);
            assertEquals(Collections.emptyList(), linked.received());
            StickRig.idleFor(1);
            assertEquals(Collections.singletonList(packet), linked.received());
        }
    }

    @Test
    public void groupDecidesTheLedOnColourAndTheRotation() throws Exception {
        LinkedMain linked = new LinkedMain(app, "NORDIC");
        MainActivity main = linked.main;
        // Each row holds a group name, then the expected entries of LED on and of rotation joined
        // with |, so one string can hold several entries.
        String[][] cases = {
                // group, packets of LED on, packets of rotation
                {"iKON", "FF E6 04 FF 00 00 01 FF|", ""},
                {"TWICE", "|", "|FF E7 02 05 00 FF"},
                {"zb1", "FF E6 04 FF FF FF 01 FF|", "|FF E7 02 05 00 FF"},
                {"DAY6", "FF E6 04 FF FF FF 01 FF|", "|"},
        };
        for (String[] group : cases) {
            app.prefs().setKPOPGroupName(group[0]);
            main.onClickLedOn(null);
            // The group name is the assertion message, so a failure names the group.
            assertEquals(group[0], group[1], String.join("|", linked.received()));
            main.onClickRotation(null);
            assertEquals(group[0], group[2], String.join("|", linked.received()));
        }
    }
}
