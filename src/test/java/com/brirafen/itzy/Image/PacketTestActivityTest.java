/*
 * Checks PacketTestActivity's four buttons by binding it to a RecordingService subclass of
 * OtauBleService and comparing, in click order, the byte arrays each click hands to
 * sendLightStickPacket. The recorded list keeps growing across clicks, so each assertion indexes
 * past the packets of the earlier buttons.
 */
package com.brirafen.itzy.Image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketTestActivityTest {

    /**
     * Records each packet instead of sending it and reports success, so no Bluetooth link is
     * needed.
     */
    static class RecordingService extends OtauBleService {
        final List<byte[]> packets = new ArrayList<>();

        @Override
        public boolean sendLightStickPacket(byte[] data, boolean isAckReq) {
            packets.add(data);
            return true;
        }
    }

    @Test
    public void eachButtonSendsItsPacketThroughTheService() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingService service = new RecordingService();
        // Robolectric hands this binder to any bindService call for OtauBleService, so the
        // activity receives the recording instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, OtauBleService.class), service.new LocalBinder());
        PacketTestActivity activity = Robolectric.buildActivity(PacketTestActivity.class,
                new Intent(context, PacketTestActivity.class)).setup().get();
        // Idling the main looper delivers the service connection to the activity before any button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.packet_test_load_button).performClick();
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xAA, 1, (byte) 0xFF}, service.packets.get(0));

        activity.findViewById(R.id.packet_test_play_button).performClick();
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xAC, 1, 0, 0, 0, 0, 0, 0, (byte) 0xFF}, service.packets.get(1));

        // 300 bytes: chunks of 200 + 100, each "length data FF"
        activity.findViewById(R.id.packet_test_image_button).performClick();
        // The image click adds two packets, bringing the total from two to four.
        assertEquals(4, service.packets.size());
        assertEquals(202, service.packets.get(2).length);
        assertEquals(102, service.packets.get(3).length);

        // 300 bytes: chunks of 150 + 150, each "colorType index data"
        activity.findViewById(R.id.packet_test_save_button).performClick();
        assertEquals(6, service.packets.size());
        // The first data bytes, 0,1 in the first chunk and 150,151 in the second, show that the
        // second chunk starts at offset 150 of the same source.
        assertArrayEquals(new byte[]{1, 1, 0, 1}, Arrays.copyOf(service.packets.get(4), 4));
        assertArrayEquals(new byte[]{1, 2, (byte) 150, (byte) 151}, Arrays.copyOf(service.packets.get(5), 4));
    }
}
