/*
 * Checks the screen where a ticket barcode is typed by hand. A barcode matching the stored ticket
 * opens the result screen in its already-registered state, while malformed ones bring up the
 * direct-failed alert and start nothing.
 */
package com.brirafen.itzy.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDirectActivityTest {

    @Rule
    public final ScreenRule screen = new ScreenRule();

    /** BarcodeDirectActivity as BarcodeInfoActivity.doDirect starts it, with text typed and done tapped. */
    private BarcodeDirectActivity type(String barcode) {
        BarcodeDirectActivity direct = Robolectric.buildActivity(BarcodeDirectActivity.class,
                new Intent(screen.context, BarcodeDirectActivity.class)).setup().get();
        ((EditText) direct.findViewById(R.id.place_direct_textfield)).setText(barcode);
        direct.findViewById(R.id.place_direct_donebutton).performClick();
        return direct;
    }

    @Test
    public void typedBarcodeOpensTheRegisteredTicket() throws Exception {
        SeatRig rig = new SeatRig(screen, false);
        // the ticket PlaceConfirmActivity stored
        rig.prefs.setConcertAllData(rig.ticket());
        // This barcode matches the ticket stored just above; the result screen it starts is built
        // from that intent so its texts can be read.
        BarcodeDirectActivity direct = type("2027050100012");

        Intent started = shadowOf(direct).getNextStartedActivity();
        PlaceResultActivity result = Robolectric.buildActivity(PlaceResultActivity.class, started).setup().get();
        // An already registered ticket gets the already-title and a change button instead of a
        // plain done.
        assertEquals(screen.context.getString(R.string.kSTRING_TICKET_ALREADY),
                ((TextView) result.findViewById(R.id.place_titleview)).getText().toString());
        assertEquals(screen.context.getString(R.string.kSTRING_ALERT_CHANGE),
                ((TextView) result.findViewById(R.id.place_result_donebutton)).getText().toString());
    }

    @Test
    public void shortOrPastBarcodesAreRefused() {
        // One is a digit short of the 13 digits accepted above; the other has 13 digits but starts
        // 2020 where the accepted one starts 2027.
        for (String barcode : new String[] {"202705010001", "2020050100012"}) {
            BarcodeDirectActivity direct = type(barcode);
            assertEquals(screen.context.getString(R.string.kSTRING_DIRECT_FAILED),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(direct).getNextStartedActivity());
        }
    }
}
