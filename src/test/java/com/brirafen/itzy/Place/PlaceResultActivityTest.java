package com.brirafen.itzy.Place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceResultActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    /**
     * The registered ticket (MainActivity.openPlaceActivity(date)) checked against the stick,
     * which answers C3 with the given seat bytes; gives the dialog's text.
     */
    private String checkWithStick(int seatHigh, int seatLow) throws Exception {
        SeatRig rig = new SeatRig(screen, true);
        rig.prefs.setConcertAllData(rig.ticket());
        Intent intent = new Intent(screen.context, PlaceResultActivity.class).putExtra("hasBarcode", true);
        PlaceResultActivity result = Robolectric.buildActivity(PlaceResultActivity.class, intent).setup().get();

        ScreenRule.tap(result, R.string.layout_ticket_info);
        rig.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null,
                SeatRig.packet(0xFF, 0xC3, 0x04, 1, 1, seatHigh, seatLow, 0xFF),
                SeatRig.controlReply(0xC6, "2,10,13"), SeatRig.controlReply(0xC8, "16,19"), SeatRig.controlReply(0xCA, "99"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void ticketCheckComparesTheAppsSeatWithTheSticks() throws Exception {
        String message = checkWithStick(0, 2);

        String nl = System.lineSeparator();
        assertTrue(message, message.contains(nl + "A \\ 1 \\ 2" + nl));
        assertFalse(message, message.contains(screen.context.getString(R.string.kSTRING_DATA_CHECK_FAIL)));
        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_FIRMWARE_VERSION) + ": 1.2"));
        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": 1,1,0,2"));
        assertTrue(message, message.endsWith(screen.context.getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": 2,10,13,16,19,99"));
    }

    @Test
    public void anotherSeatOnTheStickIsAMismatch() throws Exception {
        String message = checkWithStick(0, 3);

        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_DATA_CHECK_FAIL)));
    }
}
