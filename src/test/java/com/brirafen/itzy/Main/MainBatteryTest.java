package com.brirafen.itzy.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Battery check from the left menu with a 1020 stick or a band connected. */
@RunWith(RobolectricTestRunner.class)
public class MainBatteryTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    /** Connects a stick of the model, taps the menu's battery row and answers with the level. */
    private MainActivity batteryFromMenu(String model, int level) throws Exception {
        LightStickStandIn stick = StickRig.install(model);
        MainActivity main = FirmwareRig.connectedMain(screen);
        int written = stick.written().size();

        ScreenRule.tapMenuRow(main, 2);
        StickRig.until(() -> stick.written().size() > written);
        stick.reply(FirmwareRig.battery(level));
        StickRig.idle();
        return main;
    }

    @Test
    public void menuBatteryRowShowsTheStickBatteryLevel() throws Exception {
        MainActivity main = batteryFromMenu("1020", 16);

        // level 16 is 50 % on the 1010/1020 table
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + 50 + main.getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX),
                String.valueOf(shadowOf(alert).getTitle()));
        assertEquals(main.getString(R.string.kSTRING_ALERT_BATTERY_INFO), String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void menuBatteryRowRatesTheBandBatteryAtLevelFive() throws Exception {
        MainActivity main = batteryFromMenu("NORDIC", 5);

        // level 5 is 40 % on the band's table, a middle level
        assertEquals(main.getString(R.string.kSTRING_ALERT_BATTERY_MIDDLE),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
