package com.brirafen.itzy.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brirafen.itzy.FirmwareUpdate.FirmwareRig;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Place.SeatRig;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.Stadium.StadiumActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** The seat check that ends the handshake after a stick connects. */
@RunWith(RobolectricTestRunner.class)
public class MainSeatCheckTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();
    private MainActivity main;

    /**
     * Connects a NORDIC stick to the started main screen (settings, seat file, its dates written
     * with the separator) and answers the control-data reads C6, C8 and CA with the stick's
     * values (15, 15 and the rest); returns the first shown dialog whose title or message is text.
     */
    private AlertDialog connectWithStickData(String[] values, String text, char separator) throws Exception {
        SeatRig rig = new SeatRig(screen, false);
        main = FirmwareRig.connectedMain(screen);
        FirmwareRig.until(() -> "3".equals(rig.prefs.getSeatFileVersion()));
        DownloadHelper.getInstance(main).writeFile(rig.seats().toString()
                .replace("2027.05.", "2027" + separator + "05" + separator).getBytes(StandardCharsets.UTF_8), "seat.json");
        AlertDialog[] found = new AlertDialog[1];
        rig.run(() -> (found[0] = shown(text)) != null,
                SeatRig.controlReply(0xC6, String.join(",", Arrays.copyOfRange(values, 0, 15))),
                SeatRig.controlReply(0xC8, String.join(",", Arrays.copyOfRange(values, 15, 30))),
                SeatRig.controlReply(0xCA, String.join(",", Arrays.copyOfRange(values, 30, values.length))));
        return found[0];
    }

    private static AlertDialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    // seat A 1 2 of the seat file, written for the first date (field 33)
    private static final String SEAT_A_1_2 = "2,10,13,16,19,2,5,8,11,14,17,0,3,6,9,12,15,18,1,4,7,10,13,16,19,2,5,8,11,14,17,"
            + "99,7,1,1,1,0,2,0,0";

    @Test
    public void seatRegisteredInTheStickIsShown() throws Exception {
        assertTicketOfSeatA12('.');
    }

    @Test
    public void seatFileDatesWithDashesGiveTheSameTicket() throws Exception {
        assertTicketOfSeatA12('-');
    }

    private void assertTicketOfSeatA12(char separator) throws Exception {
        AlertDialog ticket = connectWithStickData(SEAT_A_1_2.split(","), screen.context.getString(R.string.kSTRING_TICKET_MAININFO), separator);

        assertEquals("\n" + screen.context.getString(R.string.kSTRING_DATE) + " : 2027.05.01\n\n"
                        + screen.context.getString(R.string.kSTRING_CONCERT_NAME) + " : Light Stick Live 2027\n\n"
                        + screen.context.getString(R.string.kSTRING_STADIUM_SEAT_SHORT) + " : A 1 2",
                shadowOf(ticket).getMessage().toString());
    }

    @Test
    public void stickOfAnotherConcertIsAskedForTheTicket() throws Exception {
        String[] unset = Collections.nCopies(40, "255").toArray(new String[0]);
        AlertDialog prompt = connectWithStickData(unset, screen.context.getString(R.string.kSTRING_COMMON_TICKET_INPUT_H507), '.');

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the ticket input mode of the served settings is the manual pick
        FirmwareRig.started(main, StadiumActivity.class);
    }

    @Test
    public void stickDataWithoutTheConcertFieldIsRefused() throws Exception {
        // the first 32 fields of seat A 1 2: field 32, the concert number, is missing
        String[] values = Arrays.copyOf(SEAT_A_1_2.split(","), 32);
        connectWithStickData(values, screen.context.getString(R.string.kSTRING_DEVICE_CONTROL_FAIL_H556), '.');
    }
}
