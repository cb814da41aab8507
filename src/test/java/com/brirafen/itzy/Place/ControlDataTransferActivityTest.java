package com.brirafen.itzy.Place;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.Stadium.StadiumActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDataTransferActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    @Test
    public void chosenSeatIsTransferredStoredAndCounted() throws Exception {
        SeatRig rig = new SeatRig(screen, true);
        // Nothing starts this screen: it gets the seat A 1 2 of the first date as it reads it, the
        // ticket from GeneralHelper and the seat file's entries as intent extras.
        StadiumActivity.ConcertAllData ticket = rig.ticket();
        rig.prefs.putExtraConcertAllData(ticket);
        JSONObject seats = rig.seats();
        ConcertJsonParser parser = new ConcertJsonParser();
        ConcertJsonParser.ConcertDate date = new ConcertJsonParser.ConcertDate();
        date.label = ticket.getDate();
        date.index = ticket.getDateIndex();
        ConcertJsonParser.ZoneData zone = parser.concertSectionZoneParser(seats).zoneIndex.get("A");
        zone.label = "A";
        ConcertJsonParser.RowData row = parser.concertSectionRowParser(zone.jsonArray).rowIndex.get("1");
        row.label = "1";
        ConcertJsonParser.SeatData seat = parser.concertSectionSeatParser(row.jsonArray).seatData.get("2");
        seat.label = "2";
        // the seat as Android hands it on in a Parcel, and hands it on once more (a seat read
        // back from a Parcel is written to one again)
        seat = delivered(delivered(seat));
        Intent intent = new Intent(screen.context, ControlDataTransferActivity.class)
                .putExtra("date", date).putExtra("zone", zone).putExtra("row", row).putExtra("seat", seat);
        ControlDataTransferActivity transfer = Robolectric.buildActivity(ControlDataTransferActivity.class, intent).setup().get();

        transfer.findViewById(R.id.place_result_donebutton).performClick();
        rig.run(transfer::isFinishing);

        assertArrayEquals(SeatRig.packet(0xFF, 0xC1, 0x04, 1, 1, 0, 2, 0xFF), rig.lastWritten(0xC1));
        assertEquals("1,1,2", screen.server.posts().get(0).params.get("seat_data"));
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        StadiumActivity.ConcertAllData stored = rig.prefs.getConcertAllData();
        assertEquals(ticket.toString(), stored.toString());
    }

    /** The seat written to a Parcel and read back from it. */
    private static ConcertJsonParser.SeatData delivered(ConcertJsonParser.SeatData seat) {
        Parcel parcel = Parcel.obtain();
        seat.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ConcertJsonParser.SeatData read = ConcertJsonParser.SeatData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }
}
