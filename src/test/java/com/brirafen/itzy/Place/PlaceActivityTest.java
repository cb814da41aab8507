/*
 * Drives the QR-scan ticket screen through its handleResult entry with zxing Results built in
 * place of a camera scan. A valid ticket makes the screen start the confirm screen. The test
 * builds that screen from the recorded intent, so its writes reach the stick that SeatRig linked.
 * A past date, an unknown seat, or a seat entry stripped of its data each end in a dialog instead.
 */
package com.brirafen.itzy.Place;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();
    /** PlaceActivity as MainActivity.openPlaceActivity("") starts it in QR mode. */
    private PlaceActivity openScanner() {
        return Robolectric.buildActivity(PlaceActivity.class, new Intent(screen.context, PlaceActivity.class)).setup().get();
    }

    /**
     * Only the text reaches handleResult, so the raw bytes and result points are left null.
     */
    private static Result scan(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void scannedTicketIsWrittenToTheStick() throws Exception {
        // Linked, so the confirm screen's packets land in the stick's written list.
        SeatRig rig = new SeatRig(screen, true);
        PlaceActivity place = openScanner();
        place.handleResult(scan("2027.05.02,0,A,2,1"));

        // Robolectric only records the started intent; the confirm screen runs once the test
        // builds it on the next line.
        Intent confirm = shadowOf(place).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(PlaceConfirmActivity.class, confirm).setup();
        // No replies are queued, so this only idles until some C1 packet has been written.
        rig.run(() -> rig.lastWritten(0xC1) != null);

        // Framed as controlReply frames its packets: FF, the command, a length counting the
        // payload bytes, the payload, then FF. Here 0x04 heads the four bytes 1, 2, 0, 1.
        assertArrayEquals(SeatRig.packet(0xFF, 0xC1, 0x04, 1, 2, 0, 1, 0xFF), rig.lastWritten(0xC1));
        // the ticket's date index, then the seat's 2D control values from its seat file, in the C9 block
        assertArrayEquals(SeatRig.packet(0xFF, 0xC9, 10, 2, 99, 7, 0, 1, 2, 0, 1, 0, 0, 0xFF), rig.lastWritten(0xC9));
    }

    @Test
    public void pastOrUnknownTicketsAreTurnedDown() throws Exception {
        // Unlinked, since both tickets are refused before anything goes to a stick.
        new SeatRig(screen, false);
        PlaceActivity place = openScanner();
        place.handleResult(scan("2020.05.01,0,A,2,1"));
        assertEquals(place.getString(R.string.kSTRING_TICKET_DATE_FAILED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Same date and zone as the ticket written in the first test, but with 9 in place of 2,
        // which the served seat file does not hold.
        place.handleResult(scan("2027.05.02,0,A,9,1"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(place.getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts its handler; idling runs it so the screen can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(place.isFinishing());
    }

    @Test
    public void seatFileWithoutTheSeatsDataIsTurnedDown() throws Exception {
        SeatRig rig = new SeatRig(screen, false);
        // the seat file kept without the data of seat A 2 1
        JSONObject seats = rig.seats();
        // rows index 1 and seats index 0 are the zero-based places of row 2 and seat 1.
        seats.getJSONObject("seatJson").getJSONArray("sections").getJSONObject(0).getJSONArray("rows")
                .getJSONObject(1).getJSONArray("seats").getJSONObject(0).remove("data");
        // Overwrites the downloaded seat.json before the scan, so handleResult reads the changed
        // file.
        DownloadHelper.getInstance(screen.context).writeFile(seats.toString().getBytes(), "seat.json");
        PlaceActivity place = openScanner();
        place.handleResult(scan("2027.05.02,0,A,2,1"));

        assertEquals(place.getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), ScreenRule.lastDialogMessage());
        // no seat handed on to the confirm screen
        assertNull(rig.prefs.getConcertAllDataExtra());
    }
}
