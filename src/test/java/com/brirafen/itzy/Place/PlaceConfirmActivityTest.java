/*
 * Builds the confirm screen directly with a seat already put in the hand-off extra, as the scan
 * and stadium screens do. It checks both ways the screen refuses to write: a test area number of
 * 0, and a seat with empty control data, each show the R502 test-area error. In the first case,
 * pressing that error's button drops the link to the stick, forgets the last device and returns to
 * the main screen.
 */
package com.brirafen.itzy.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.Stadium.StadiumActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceConfirmActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void seatWithoutATestAreaLetsTheStickGoAndGoesBackToTheMainScreen() throws Exception {
        SeatRig rig = new SeatRig(screen, true);
        // Stored so the test can see the error path forget it at the end.
        rig.prefs.setLastDevice(StickRig.ADDRESS);
        // the server gave no test area
        rig.prefs.setTestAreaNumber(0);
        // as StadiumActivity.doDone and PlaceActivity.doBarcode hand the seat on
        rig.prefs.putExtraConcertAllData(rig.ticket());
        PlaceConfirmActivity confirm = Robolectric.buildActivity(PlaceConfirmActivity.class,
                new Intent(screen.context, PlaceConfirmActivity.class)).setup().get();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirm.getString(R.string.kSTRING_TEST_AREA_ERROR_R502), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the screen's own service field, since the disconnect arrives through the
        // looper.
        rig.run(() -> confirm.mService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED);

        assertNull(rig.prefs.getLastDevice());
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seatWithoutControlDataShowsTheTestAreaError() throws Exception {
        // No link is needed, because the error shows during setup before any write.
        SeatRig rig = new SeatRig(screen, false);
        // a seat whose entry in the seat file has empty data, with the served test area
        StadiumActivity.ConcertAllData ticket = rig.ticket();
        // The test area stays as served here, so only the empty control data can cause the error.
        ticket.setControlData("");
        rig.prefs.putExtraConcertAllData(ticket);
        PlaceConfirmActivity confirm = Robolectric.buildActivity(PlaceConfirmActivity.class,
                new Intent(screen.context, PlaceConfirmActivity.class)).setup().get();

        assertEquals(confirm.getString(R.string.kSTRING_TEST_AREA_ERROR_R502), ScreenRule.lastDialogMessage());
    }
}
