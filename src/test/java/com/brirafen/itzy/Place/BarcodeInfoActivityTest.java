/*
 * Checks that the info screen's direct button starts the screen for typing a barcode.
 */
package com.brirafen.itzy.Place;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirafen.itzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeInfoActivityTest {

    @Test
    public void leadsToTypingTheBarcode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeInfoActivity.class);
        BarcodeInfoActivity activity = Robolectric.buildActivity(BarcodeInfoActivity.class, intent).setup().get();

        activity.findViewById(R.id.barcode_info_directbutton).performClick();

        // The started screen is matched by its component class name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeDirectActivity.class.getName(), started.getComponent().getClassName());
    }
}
