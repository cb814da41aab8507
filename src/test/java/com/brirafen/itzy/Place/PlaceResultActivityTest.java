/*
 * Checks the result screen's ticket-info comparison between the seat the app keeps and what the
 * stick reports. checkWithStick runs the whole user path on a connected main screen, queueing the
 * stick's C6, C8 and CA answers in write order. It then opens the result screen from the intent
 * the main screen started and answers the check's own C3, C6, C8 and CA requests. Without a linked
 * stick the same button asks to connect, with a new dialog at each tap.
 */
package com.brirafen.itzy.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.Main.MainActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import androidx.test.platform.app.InstrumentationRegistry;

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
     * The ticket check as a user reaches it: the connection reads seat A 1 2 of the first date
     * from the stick (C6/C8/CA), menu row 3's seat check finds it and opens this screen with 31 of
     * the stick's fields as the ticket's control data, and the ticket-info button checks it
     * against the stick, which answers C3 with the given seat bytes. Gives the dialog's text.
     */
    private String checkWithStick(int seatHigh, int seatLow) throws Exception {
        // Unlinked here, since the main screen makes its own connection.
        SeatRig rig = new SeatRig(screen, false);
        MainActivity main = FirmwareRig.connectedMain(screen);
        // Replies go to empty packets in the order they are written, so the app must ask C6, C8
        // and CA in that order for each value list to land where the assertions expect.
        rig.run(() -> !rig.prefs.controlStringDeviceSetting().isEmpty(),
                SeatRig.controlReply(0xC6, "2,10,13,16,19,2,5,8,11,14,17,0,3,6,9"),
                SeatRig.controlReply(0xC8, "12,15,18,1,4,7,10,13,16,19,2,5,8,11,14"),
                SeatRig.controlReply(0xCA, "17,99,7,1,1,1,0,2,0,0"));
        ScreenRule.tapMenuRow(main, 3);
        // The one reply goes to the next empty packet written after the menu tap.
        rig.run(() -> shadowOf(main).peekNextStartedActivity() != null, FirmwareRig.battery(0x10));
        Intent intent = FirmwareRig.started(main, PlaceResultActivity.class);
        // the main screen goes behind the result screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Built from the recorded intent, so it receives the control data the seat check put
        // there.
        PlaceResultActivity result = Robolectric.buildActivity(PlaceResultActivity.class, intent).setup().get();

        ScreenRule.tap(result, R.string.layout_ticket_info);
        String stickLine = screen.context.getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA);
        // The C3 reply carries the seat bytes under test; the next three replies answer the
        // check's control reads.
        rig.run(() -> ScreenRule.lastDialogMessage().contains(stickLine),
                SeatRig.packet(0xFF, 0xC3, 0x04, 1, 1, seatHigh, seatLow, 0xFF),
                SeatRig.controlReply(0xC6, "2,10,13"), SeatRig.controlReply(0xC8, "16,19"), SeatRig.controlReply(0xCA, "99"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void ticketCheckComparesTheAppsSeatWithTheSticks() throws Exception {
        // Seat bytes 0 and 2 give the seat that matches the ticket read from the stick.
        String message = checkWithStick(0, 2);

        // the 31 fields kept from the stick, ordered, with the date index in field 30
        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_APP_INTERACTIVIE_DATA)
                + ": 2,10,13,16,19,2,5,8,11,14,17,0,3,6,9,12,15,18,1,4,7,10,13,16,19,2,5,8,11,14,1" + System.lineSeparator()));
        assertFalse(message, message.contains(screen.context.getString(R.string.kSTRING_DATA_CHECK_FAIL)));
        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_FIRMWARE_VERSION) + ": 1.2"));
        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": 1,1,0,2"));
        // The stick's line joins the second round's three C6, two C8 and one CA values in order:
        // 2,10,13, then 16,19, then 99.
        assertTrue(message, message.endsWith(screen.context.getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": 2,10,13,16,19,99"));
    }

    @Test
    public void anotherSeatOnTheStickIsAMismatch() throws Exception {
        // Only the low seat byte differs from the matching case.
        String message = checkWithStick(0, 3);

        assertTrue(message, message.contains(screen.context.getString(R.string.kSTRING_DATA_CHECK_FAIL)));
    }

    @Test
    public void ticketInfoWithoutAStickAsksToConnectAtEveryTap() throws Exception {
        SeatRig rig = new SeatRig(screen, false);
        // Put with setConcertAllData rather than the hand-off extra, since the result screen reads
        // the kept seat.
        rig.prefs.setConcertAllData(rig.ticket());
        PlaceResultActivity result = Robolectric.buildActivity(PlaceResultActivity.class,
                new Intent(screen.context, PlaceResultActivity.class)).setup().get();

        ScreenRule.tap(result, R.string.layout_ticket_info);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the first dialog is what lets the second tap be checked for a fresh one.
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);
        ScreenRule.tap(result, R.string.layout_ticket_info);

        // A different dialog object shows that the second tap built its own prompt, rather than
        // the first one simply remaining the last shown.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(result.getString(R.string.kSTRING_ALERT_FIRST_CONNECT), ScreenRule.lastDialogMessage());
    }
}
