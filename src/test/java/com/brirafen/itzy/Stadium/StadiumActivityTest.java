/*
 * Tests the seat picker screen. Helpers open StadiumActivity with a plain intent and drive its
 * single wheel picker, whose pick goes to whichever of date, zone, row or seat the last button
 * opened. One test follows a chosen seat through the confirm screen to the light stick packet, the
 * stored concert data, the device setting string and the statistics post. The other checks that
 * changing the zone makes the choice incomplete.
 */
package com.brirafen.itzy.Stadium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.itzy.Place.PlaceConfirmActivity;
import com.brirafen.itzy.Place.SeatRig;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.ServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StadiumActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    /** StadiumActivity as MainActivity.openPlaceActivity("") starts it when the input mode is not QR. */
    private StadiumActivity open() {
        return Robolectric.buildActivity(StadiumActivity.class, new Intent(screen.context, StadiumActivity.class)).setup().get();
    }

    /** Picks the wheel item at position for the open picker, as the picker's select button does. */
    private static void pick(StadiumActivity stadium, int position) {
        ((WheelPicker) stadium.findViewById(R.id.stadium_type_wheel)).setSelectedItemPosition(position);
        stadium.pickerItemSelected(null);
    }

    /** Picks the date on the wheel that opens with the screen, then the zone, row and seat. */
    private static void choose(StadiumActivity stadium, int date, int zone, int row, int seat) {
        pick(stadium, date);
        // Each button reopens the wheel for its own field, so the order date, zone, row, seat
        // matters: every pick goes to the field whose button was clicked last.
        stadium.findViewById(R.id.stadium_zonebtnview).performClick();
        pick(stadium, zone);
        stadium.findViewById(R.id.stadium_rowbtnview).performClick();
        pick(stadium, row);
        stadium.findViewById(R.id.stadium_seatbtnview).performClick();
        pick(stadium, seat);
    }

    @Test
    public void pickedSeatIsWrittenToTheStickStoredAndCounted() throws Exception {
        SeatRig rig = new SeatRig(screen, true);
        StadiumActivity stadium = open();
        // Positions are zero-based: zone 0, row 1 and seat 2 become zone "A", row "2" and seat "3"
        // in what is stored and posted below.
        choose(stadium, 0, 0, 1, 2);
        stadium.doDone(null);

        // Robolectric records started activities without launching them, so the test builds
        // PlaceConfirmActivity from the recorded intent itself.
        Intent confirm = shadowOf(stadium).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(PlaceConfirmActivity.class, confirm).setup();
        // rig.run keeps going until the confirm screen has posted to the server, so the checks
        // below see the whole flow done.
        rig.run(() -> !screen.server.posts().isEmpty());

        assertArrayEquals(SeatRig.packet(0xFF, 0xC1, 0x04, 1, 2, 0, 3, 0xFF), rig.lastWritten(0xC1));
        StadiumActivity.ConcertAllData stored = rig.prefs.getConcertAllData();
        assertEquals(Arrays.asList("2027.05.01", "A", "2", "3"),
                Arrays.asList(stored.getDate(), stored.getZone(), stored.getRow(), stored.getSeat()));
        String[] device = rig.prefs.controlStringDeviceSetting().split(",");
        // Fields 34 to 37 of the comma-separated device setting hold the same four values as the
        // data bytes of the seat packet.
        assertEquals(Arrays.asList("1", "2", "0", "3"), Arrays.asList(device).subList(34, 38));
        ServerStandIn.Post post = screen.server.posts().get(0);
        assertEquals("/api/v1/statistics/seat", post.path);
        // seat_data is one-based zone, row and seat, 1,2,3 from positions 0,1,2; seat_string joins
        // zone letter, row and seat with no separators.
        assertEquals("1,2,3", post.params.get("seat_data"));
        assertEquals("A23", post.params.get("seat_string"));
    }

    @Test
    public void anotherZoneClearsRowAndSeatSoDoneIsRefused() throws Exception {
        new SeatRig(screen, false);
        StadiumActivity stadium = open();
        // A full seat is chosen first, so the refusal below comes only from the later zone change.
        choose(stadium, 0, 0, 0, 0);
        stadium.findViewById(R.id.stadium_zonebtnview).performClick();
        pick(stadium, 1);
        stadium.doDone(null);

        assertEquals(stadium.getString(R.string.kSTRING_DIRECT_FAILED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused Done shows the failure dialog and starts no screen.
        assertNull(shadowOf(stadium).getNextStartedActivity());
    }
}
